/*
 * Specialises Property for int values, routing boxed setValue calls to the primitive setInt that
 * subclasses implement.
 */
package app.property;

public abstract class IntProperty<T> extends Property<T, Integer> {
    public IntProperty(String name) {
        super(Integer.class, name);
    }

    public abstract void setInt(T object, int value);

    @Override
    public final void setValue(T object, Integer value) {
        setInt(object, value);
    }
}
