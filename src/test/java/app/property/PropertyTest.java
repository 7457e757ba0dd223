/*
 * Checks the base property types. Boxed values written through setValue on FloatProperty and
 * IntProperty should arrive at setFloat and setInt, and a null Integer should throw
 * NullPointerException. A plain Property, which has no setter, should refuse writes with
 * UnsupportedOperationException.
 */
package app.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class PropertyTest {

    static class Box {
        float f;
        int i;
    }

    @Test
    public void boxedWritesGoToThePrimitiveSetters() {
        Box box = new Box();
        Property<Box, Float> floatProperty = new FloatProperty<Box>("f") {
            @Override
            public void setFloat(Box object, float value) {
                object.f = value;
            }

            @Override
            public Float getValue(Box object) {
                return object.f;
            }
        };
        Property<Box, Integer> intProperty = new IntProperty<Box>("i") {
            @Override
            public void setInt(Box object, int value) {
                object.i = value;
            }

            @Override
            public Integer getValue(Box object) {
                return object.i;
            }
        };
        floatProperty.setValue(box, 2.5f);
        intProperty.setValue(box, 7);
        assertEquals(2.5f, box.f, 0f);
        assertEquals(7, box.i);
        // The null Integer fails when it is unboxed for setInt, so the write throws
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> intProperty.setValue(box, null));
    }

    @Test
    public void plainPropertyRefusesWrites() {
        // A plain Property that overrides only getValue; setValue is left at its base behaviour.
        Property<Box, Float> readOnly = new Property<Box, Float>(Float.class, "f") {
            @Override
            public Float getValue(Box object) {
                return object.f;
            }
        };
        // The base setValue refuses writes with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> readOnly.setValue(new Box(), 1f));
    }
}
