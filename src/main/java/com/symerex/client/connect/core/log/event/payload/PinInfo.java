/*
 * Carries the result of a PIN check and the parental-control state before and after a change, as
 * fields that callers set directly and that are written to JSON under their SerializedName keys.
 * There is no update or reset method; only equals and hashCode are defined, and they cover all
 * four fields.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;

import app.analytics.CachedJsonObject;

import java.util.Objects;

/**
 * Analytics payload of PIN entry and parental-control changes. The PIN itself is never held.
 */
public class PinInfo extends CachedJsonObject {

    @SerializedName("pin_validation_reason")
    public String PinValidationReason = "";

    @SerializedName("pin_successful")
    public boolean PinSuccessful = false;

    @SerializedName("parental_control_current_state")
    public String ParentalControlCurrentState = "";

    @SerializedName("parental_control_previous_state")
    public String ParentalControlPreviousState = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PinInfo that = (PinInfo) o;
        // The boolean is compared with ==, and the strings with Objects.equals so that null values
        // are handled.
        return PinSuccessful == that.PinSuccessful && Objects.equals(PinValidationReason, that.PinValidationReason)
                && Objects.equals(ParentalControlCurrentState, that.ParentalControlCurrentState)
                && Objects.equals(ParentalControlPreviousState, that.ParentalControlPreviousState);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the boolean and uses the same four fields as equals.
        return Objects.hash(PinValidationReason, PinSuccessful, ParentalControlCurrentState, ParentalControlPreviousState);
    }
}
