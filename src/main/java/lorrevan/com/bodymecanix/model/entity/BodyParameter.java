package lorrevan.com.bodymecanix.model.entity;

/**
 * One measured quantity of the main screen: typeParameter 1 heart rate, 2 breathing, 3 oxygen
 * saturation, 4 body temperature, 5 calories. valueParameter is the minimum, valueParameter2 the
 * current value (rounded) and valueParameter3 the maximum; isSelect marks the row shown in the
 * circle.
 */
public class BodyParameter {
    public int typeParameter;
    public float valueParameter;
    public int valueParameter2;
    public float valueParameter3;
    public boolean isSelect;

    /**
     * All three start at the first value, so minimum and maximum are equal until later readings
     * change them.
     */
    public BodyParameter(int typeParameter, float value) {
        this.typeParameter = typeParameter;
        this.valueParameter = value;
        // For example 36.6 gives 37.
        this.valueParameter2 = Math.round(value);
        this.valueParameter3 = value;
        this.isSelect = false;
    }
}
