/*
 * Mutable 2D float vector. set, add and copyFrom change this instance and return it for chaining,
 * while the static helpers always allocate new vectors.
 */
package app.beauty.image;

public class Vector2 {
    public float x;
    public float y;

    public Vector2() {

    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 source) {
        this.x = source.x;
        this.y = source.y;
    }

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 add(Vector2 other) {
        this.x += other.getX();
        this.y += other.getY();
        return this;
    }

    public float getX() {
        return x;
    }

    public Vector2 copyFrom(Vector2 source) {
        this.x = source.getX();
        this.y = source.getY();
        return this;
    }

    public float getY() {
        return y;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns the signed angle in radians from v1 to v2, unwrapped, so it lies strictly between
     * -2π and 2π. Example: (1,0) to (0,1) gives π/2. A zero vector normalizes to (0,0), whose
     * atan2 is 0.
     */
    public static float angleBetween(Vector2 v1, Vector2 v2) {
        Vector2 n1 = normalize(v1);
        Vector2 n2 = normalize(v2);


        return (float) (
                Math.atan2(n2.y, n2.x) - Math.atan2(n1.y, n1.x)
        );

    }


    public static Vector2 subtract(Vector2 v1, Vector2 v2) {

        return new Vector2(
                v1.x - v2.x,
                v1.y - v2.y
        );
    }

    /**
     * A zero-length vector returns (0,0) instead of dividing by zero and producing NaN.
     */
    public static Vector2 normalize(Vector2 v) {

        float m = v.length();

        if (m == 0)
            return new Vector2();

        return new Vector2(
                v.x / m,
                v.y / m
        );
    }

    @Override
    public String toString() {
        // Uses the default locale, so the decimal separator can vary by device.
        return String.format("(%.4f, %.4f)", x, y);
    }
}
