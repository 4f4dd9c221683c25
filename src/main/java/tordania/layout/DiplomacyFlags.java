package tordania.layout;

import app.protocol.variant.VariantValue;

public final class DiplomacyFlags {
    /**
     * value is the bit position; shifting an int by 32 or more, or by a negative amount, wraps
     * modulo 32.
     */
    public static boolean hasFlag(byte value, VariantValue variantValue) {

        // Fails fast with a clear message instead of returning false for absent data.
        if (variantValue == null || variantValue.payload == null)
            throw new NullPointerException("Failed getting diplomacy parameter.");

        // Tests the bit at position 'value' of the diplomacy bit field
        int flagValue = (variantValue.payload.revision >> value) & 1;
        return flagValue == 1;

    }
}
