package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The edition follows the registration: a Professional evaluation gives the Professional edition
 * until its period ends; a bought licence the vendor has not confirmed gives no more than Private.
 */
class FeatureFlagsTest {

    private final RegistrationInfo saved = FeatureFlags.registration;

    @AfterEach
    void restore() {
        FeatureFlags.registration = this.saved;
        FeatureFlags.initialize();
    }

    private static void register(final String licence, final long registered) {
        final RegistrationInfo info = new RegistrationInfo();
        info.setLicense(licence);
        info.registerDate = registered;
        FeatureFlags.registration = info;
        FeatureFlags.initialize();
    }

    @Test
    void evaluationIsProfessionalUntilItsPeriodEnds() {
        register("MM3-WebAssistant Professional (Evaluation)", System.currentTimeMillis() - 86400000L);
        assertTrue(FeatureFlags.isEnabled(8) && !FeatureFlags.isEnabled(2));
        assertTrue(FeatureFlags.isFullVersion() && FeatureFlags.toolsEnabled && !FeatureFlags.lite);
        assertTrue(FeatureFlags.expiry > System.currentTimeMillis());

        register("MM3-WebAssistant Professional (Evaluation)", System.currentTimeMillis() - 31 * 86400000L);
        assertTrue(FeatureFlags.isEnabled(2) && !FeatureFlags.isEnabled(8));
        assertFalse(FeatureFlags.isFullVersion() || FeatureFlags.toolsEnabled);
        assertEquals("Private", FeatureFlags.version);
    }

    @Test
    void boughtLicenceInTheFileGivesNoProfessionalEdition() {
        register("MM3-WebAssistant Professional (Single-Update)", System.currentTimeMillis());
        assertFalse(FeatureFlags.isEnabled(2));
        assertTrue(FeatureFlags.isEnabled(4));
        assertFalse(FeatureFlags.isFullVersion() || FeatureFlags.full);
    }
}
