package pl.privozo.dysk.api.data.response;

/**
 * Możliwe postacie statusu rejestracji IMSI
 */
public enum IMSIRegistrationData$Status {
    IMSI_REGISTERED,
    IMSI_ACTIVE,
    IMSI_TRY,
    IMSI_TRYREGISTERED,
    IMSI_UNKNOWN;

    /**
     * Unknown names give null instead of throwing. Matching is exact and case-sensitive, so
     * "imsi_active" gives null.
     */
    public static IMSIRegistrationData$Status safeValueOf(String status) {
        IMSIRegistrationData$Status result;
        try {
            result = IMSIRegistrationData$Status.valueOf(status);
        } catch (IllegalArgumentException | NullPointerException ex) {
            result = null;
        }
        return result;
    }
}
