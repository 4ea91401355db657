package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The edition follows the registration: a bought licence the vendor has not confirmed gives no
 * more than Private.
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
    void boughtLicenceInTheFileGivesNoProfessionalEdition() {
        register("MM3-WebAssistant Professional (Single-Update)", System.currentTimeMillis());
        assertFalse(FeatureFlags.isEnabled(2));
        assertTrue(FeatureFlags.isEnabled(4));
        assertFalse(FeatureFlags.isFullVersion() || FeatureFlags.full);
    }
}
