/*
 * Icon keys that IconTheme maps to drawables; applyNetworkState chooses one for each radio network
 * type.
 */
package app.radio;

public enum NetworkGeneration {
    GEN_2,
    GPRS,
    EDGE,
    GEN_3,
    GEN_3_HS,
    HS_PLUS,
    GEN_4,
    GEN_5,
    UNKNOWN
}
