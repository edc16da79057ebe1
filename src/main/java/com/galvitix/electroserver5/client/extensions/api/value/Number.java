package com.galvitix.electroserver5.client.extensions.api.value;

/** A numeric EsObject value, carried as a double. */
public class Number {

    private final double value;

    public Number(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
