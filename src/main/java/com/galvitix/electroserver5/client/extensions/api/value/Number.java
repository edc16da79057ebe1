package com.galvitix.electroserver5.client.extensions.api.value;

/** A numeric EsObject value, carried as a double; a java.lang.Number, so JSON writes it as one. */
public class Number extends java.lang.Number {

    private final double value;

    public Number(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
