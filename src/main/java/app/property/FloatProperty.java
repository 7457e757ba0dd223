/*
 * Specialises Property for float values, routing boxed setValue calls to the primitive setFloat
 * that subclasses implement.
 */
package app.property;

public abstract class FloatProperty<T> extends Property<T, Float> {
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setFloat(T object, float value);

    @Override
    public final void setValue(T object, Float value) {
        setFloat(object, value);
    }
}
