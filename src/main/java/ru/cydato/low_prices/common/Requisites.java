package ru.cydato.low_prices.common;

/**
 * Billing requisites handed to the donations screen. Placeholders, like the Flurry key: the real
 * values are filled in for a release.
 */
public class Requisites {
    private static final String GOOGLE_PUBKEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    // One product id for each entry of R.array.donation_google_catalog_values.
    private static final String[] GOOGLE_CATALOG = {"donation.1", "donation.3", "donation.5"};

    public static String getGooglePubkey() {
        return GOOGLE_PUBKEY;
    }

    public static String[] getGoogleCatalog() {
        return GOOGLE_CATALOG;
    }
}
