package cardtoken;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for a payment processor's card tokenisation (a billing service; its SDK is not on the
 * class path). It checks the typed card and turns it into a token the backend stand-in reads the
 * brand and last four digits from: "tok_<brand>_<last4>_<serial>". The brand may hold a space but
 * no "_", so the token splits on its last two "_". The number never leaves the app otherwise.
 */
public final class CardTokenStandIn {

    private static final int MIN_NUMBER_DIGITS = 12;
    private static final int MAX_NUMBER_DIGITS = 19;

    // Seeded from the clock so tokens from separate runs of the app differ.
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

    private CardTokenStandIn() {
    }

    /**
     * @param number the card number as typed; spaces and dashes are ignored
     * @throws IllegalArgumentException for an empty or short number, a month outside 1..12 or a
     *         cvc that is not 3 or 4 digits
     */
    public static String tokenize(String number, int expMonth, int expYear, String cvc) {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
        if (digits.isEmpty() || !digits.matches("\\d+")) {
            throw new IllegalArgumentException("Your card number is incorrect.");
        }
        if (digits.length() < MIN_NUMBER_DIGITS || digits.length() > MAX_NUMBER_DIGITS) {
            throw new IllegalArgumentException("Your card number is incorrect.");
        }
        if (expMonth < 1 || expMonth > 12) {
            throw new IllegalArgumentException("Your card's expiration month is invalid.");
        }
        if (cvc == null || !cvc.trim().matches("\\d{3,4}")) {
            throw new IllegalArgumentException("Your card's security code is invalid.");
        }

        String last4 = digits.substring(digits.length() - 4);
        return "tok_" + brandOf(digits) + "_" + last4 + "_" + SERIAL.incrementAndGet();
    }

    private static String brandOf(String digits) {
        if (digits.startsWith("34") || digits.startsWith("37")) {
            return "American Express";
        } else if (digits.startsWith("4")) {
            return "Visa";
        } else if (digits.startsWith("5")) {
            return "MasterCard";
        } else if (digits.startsWith("6")) {
            return "Discover";
        }
        return "Unknown";
    }
}
