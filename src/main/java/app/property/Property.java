/*
 * Names a readable value on objects of type T. Subclasses supply getValue and may override
 * setValue, which otherwise throws to mark the property read-only. The type argument is not
 * stored.
 */
package app.property;

public abstract class Property<T, V> {
    public final String name;

    public Property(@SuppressWarnings("UnusedParameters") Class<V> type, String name) {
        this.name = name;
    }

    public abstract V getValue(T object);

    public String getName() {
        return name;
    }

    public void setValue(T object, V value) {
        throw new UnsupportedOperationException("Property " + getName() + " is read-only");
    }
}
