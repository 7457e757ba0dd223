package com.garmeno.beautyeditorfree.beautyeditor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs screens that use OpenCV. OpenCV's JNI classes and the loader stand-in stay out of
 * Robolectric's sandbox, so the native library is loaded once, by the test class loader, and
 * serves every sandbox. org.opencv.android.Utils stays inside: it handles the sandbox's Bitmap.
 * BlemishActivity's own System.loadLibrary("opencv_java3") binds that file to the sandbox's
 * loader, so every test that starts it must run in one sandbox: this runner, one configuration.
 */
public class OpenCvTestRunner extends RobolectricTestRunner {

    public OpenCvTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration. The trailing dots match whole package
        // names. Only OpenCVLoader is excluded from org.opencv.android, so Utils stays in the
        // sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.opencv.core.")
                .doNotAcquirePackage("org.opencv.imgproc.")
                .doNotAcquirePackage("org.opencv.photo.")
                .doNotAcquirePackage("org.opencv.utils.")
                .doNotAcquireClass("org.opencv.android.OpenCVLoader")
                .build();
    }
}
