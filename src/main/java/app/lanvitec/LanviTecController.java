/*
 * Drives a launch screen's list of promoted apps. setupViews binds the toolbar, app bar and
 * RecyclerView from the hosting LaunchActivity, styles the collapsing header by network state,
 * creates a three-column grid and calls loadApps. loadApps fetches the list asynchronously through
 * ApiClient. On success it caches the list as JSON in shared preferences, removes this app's own
 * package, fills the grid and opens a store details page on tap. On failure it switches to the
 * same full-height, non-draggable header used offline. The view fields are assigned only in
 * setupViews, so loadApps relies on it having run.
 */
package app.lanvitec;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautyeditor.LaunchActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.ads.LanviTecAdapter;
import app.beauty.editor.api.ApiClient;
import app.beauty.image.RecyclerItemClickListener;
import app.beauty.editor.model.AppInfo;
import app.beauty.editor.model.AppListResponse;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanviTecController {


    /**
     * Has to be a LaunchActivity, since setupViews and the tap handler cast it to reach views, the
     * typeface, isNetworkAvailable and openUrl.
     */
    public Context context;

    /**
     * Created in setupViews but attached to the RecyclerView only when a successful response
     * arrives.
     */
    public RecyclerView.LayoutManager layoutManager;

    public RecyclerView recyclerView;

    public CollapsingToolbarLayout collapsingToolbar;
    public AppBarLayout appBarLayout;

    public View toolbarView;

    /**
     * List from the latest successful response, filtered in place by removeOwnPackage; the tap
     * handler indexes into it by adapter position.
     */
    public List<AppInfo> apps;


    public LanviTecController(Context context) {
        this.context = context;
    }


    /**
     * Returns at once, with results arriving in the callback. A response that is not successful
     * enters neither branch, so the views stay as setupViews left them.
     */
    public final void loadApps() {

        ApiClient.getService().getAppList().enqueue(new Callback<AppListResponse>() {
            @Override
            public void onResponse(Call<AppListResponse> call, Response<AppListResponse> response) {
                if (response.isSuccessful()) {
                    Log.e("Success", "Success");
                    apps = response.body().getApps();
                    // Serialized before removeOwnPackage runs, so the cached JSON still includes
                    // this app's own entry.
                    String json = new Gson().toJson(apps);

                    SharedPreferences sharedPref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    editor.putString("json_string", json);
                    // commit writes synchronously and reports success as a boolean, which is not
                    // checked here.
                    editor.commit();
                    recyclerView.setVisibility(View.VISIBLE);
                    try {
                        // Filtering must come before the adapter is built, so grid positions line
                        // up with indexes in apps, which the tap handler uses.
                        removeOwnPackage(apps);
                        LanviTecAdapter adapter = new LanviTecAdapter(context, apps);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(layoutManager);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    // Each successful response adds another touch listener to the same
                    // RecyclerView.
                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The package name becomes the id parameter of the store details URL
                            // opened through the activity.
                            String packageName = apps.get(position).getPackageName();
                            ((LaunchActivity) context).openUrl("https://play.google.com/store/apps/details?id=" + packageName);
                        }
                    }));


                }
            }

            @Override
            public void onFailure(Call<AppListResponse> call, Throwable t) {
                // Failure leaves the list hidden and turns the header into a full-height static
                // background, matching the offline layout in setupViews.
                Log.e("failure", "failure");
                recyclerView.setVisibility(View.GONE);
                collapsingToolbar.setBackgroundResource(R.drawable.background);

                ViewGroup.LayoutParams params = collapsingToolbar.getLayoutParams();
                // The header takes the full display height in pixels, which pushes the list area
                // off screen.
                params.height = context.getResources().getDisplayMetrics().heightPixels;
                collapsingToolbar.setLayoutParams(params);

                collapsingToolbar.setTitleEnabled(false);
                toolbarView.setVisibility(View.GONE);

                ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(
                        new AppBarLayout.Behavior() {
                         });
                // The behavior is read back from the params so the drag callback goes on the same
                // instance just installed; canDrag returning false blocks dragging the app bar.
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
                behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return false;
                    }
                });

            }
        });
    }

    // Drops this app's own entry from the promoted list
    public final void removeOwnPackage(List<AppInfo> appList) {
        for (int i = 0; i < appList.size(); i++) {
            if (appList.get(i).getPackageName().equalsIgnoreCase(context.getPackageName())) {
                // The decrement after removal keeps i on the element that shifted into this slot,
                // so adjacent matches are all removed. Matching ignores case.
                appList.remove(i--);
            }
        }

    }

    /**
     * Needs the activity's layout already set, because all four views are looked up by id.
     */
    public void setupViews() {
        toolbarView = ((LaunchActivity) context).findViewById(R.id.toolbarView);

        appBarLayout = (AppBarLayout) ((LaunchActivity) context).findViewById(R.id.appBarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) ((LaunchActivity) context).findViewById(R.id.collapsingLayout);
        recyclerView = (RecyclerView) ((LaunchActivity) context).findViewById(R.id.recycler_view_crosspromtion);
        // With no network the header fills the screen, the list is hidden and dragging is
        // disabled, the same state onFailure produces.
        if (!((LaunchActivity) context).isNetworkAvailable()) {
            recyclerView.setVisibility(View.GONE);
            collapsingToolbar.setBackgroundResource(R.drawable.background);

            ViewGroup.LayoutParams params = collapsingToolbar.getLayoutParams();
            params.height = context.getResources().getDisplayMetrics().heightPixels;
            collapsingToolbar.setLayoutParams(params);
            collapsingToolbar.setTitleEnabled(false);
            toolbarView.setVisibility(View.GONE);

            ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(
                    new AppBarLayout.Behavior() {
                    });
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
        } else {
            recyclerView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = collapsingToolbar.getLayoutParams();
            // The online header takes the display height divided by 1.7: 2000 px gives 1176 px
            // after truncation.
            params.height = (int) (context.getResources().getDisplayMetrics().heightPixels / 1.7f);

            collapsingToolbar.setLayoutParams(params);
            collapsingToolbar.setBackgroundResource(R.drawable.half);
            collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER);
            toolbarView.setVisibility(View.VISIBLE);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // Captured on the first offset event, once the layout knows its scroll range; -1
                // marks that it has not been read yet.
                public int totalScrollRange = -1;
                public boolean collapsed = true;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (totalScrollRange == -1) {
                        totalScrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset runs from 0 when expanded down to -totalScrollRange when
                    // fully collapsed, so a zero sum means fully collapsed. Both branches set the
                    // same title; collapsed only records which state was seen last.
                    if (totalScrollRange + verticalOffset == 0) {
                        collapsingToolbar.setTitle("Try our new Apps");
                        collapsed = true;
                    } else if (collapsed) {
                        collapsingToolbar.setTitle("Try our new Apps");
                        collapsed = false;
                    }
                    // Colors and typefaces are applied again on every offset callback, not only
                    // when the state changes.
                    collapsingToolbar.setExpandedTitleColor(context.getResources().getColor(R.color.white));
                    collapsingToolbar.setCollapsedTitleTextColor(context.getResources().getColor(R.color.white));
                    collapsingToolbar.setCollapsedTitleTypeface(((LaunchActivity) context).typeface);
                    collapsingToolbar.setExpandedTitleTypeface(((LaunchActivity) context).typeface);
                }
            });
        }


        // Created before loadApps so the success callback has a layout manager to attach.
        layoutManager = new GridLayoutManager(context, 3);

        // Runs in both branches, so the request is made even when isNetworkAvailable reported no
        // network.
        loadApps();
    }

}
