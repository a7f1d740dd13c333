/*
 * Recognises card brands and validates card numbers. Input is first stripped to digits.
 * getCardType tries each Cards regex in declaration order and returns the first match. isValidCard
 * then checks the digit count against that brand's allowed lengths and, for brands flagged
 * isValid, the Luhn checksum. getCardImage picks a brand from the leading digits so an icon can
 * show while a number is still partial, and falls back to the full regex match.
 */
package com.bralario.core;

import com.bralario.R;

import java.util.regex.Pattern;

class CardValidator {
    private static final String DEFAULT_CARD_FORMAT    = "(\\d{1,4})";
    /**
     * Each two-digit prefix is followed by a comma, so appending a comma to a candidate matches
     * whole entries only; for example 53 becomes 53, which is found.
     */
    private static final String MASTERCARD_PREFIX     = "51,52,53,54,55,";
    private static final String VISA_PREFIX           = "4";
    private static final String AMEX_PREFIX           = "34,37,";
    private static final String DISCOVER_PREFIX       = "6011";


    static boolean isValidCard(String cardNumber) {
        // Input that is empty, or that becomes empty after stripping, returns false.
        if (cardNumber.equals("")) {
            return false;
        }else {
            String value = removeSpecialChar(cardNumber);
            int length = value.length();
            boolean flag = false;

            if (Pattern.matches("^\\d+$", value)) {
                Cards cardsEnum = getCardType(value);
                if (cardsEnum != null) {
                    for (int i = 0; i < cardsEnum.cardLength.length; i++) {
                        if (cardsEnum.cardLength[i] == length) {
                            flag = true;
                            break;
                        }
                    }

                    // Brands with isValid false, such as UNIONPAY, pass on length alone without
                    // the Luhn check.
                    if (flag && (!cardsEnum.isValid || validateNumber(value))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }


    enum Cards {
        /**
         * Declaration order is the match priority in getCardType; RUPAY's lookahead excludes 6011,
         * so those numbers fall through to DISCOVER.
         */
        RUPAY("rupay","^6(?!011)0[0-9]{14}$", DEFAULT_CARD_FORMAT, new int[] { 16 }, new int[] { 3 }, true,R.drawable.cd_rpay),
        VERVE("verve","^(506099|5061[0-8][0-9]|50619[0-8])[0-9]{13}$", "^506[0,1]$", new int[] { 16,19 }, new int[] { 3,4 }, true,R.drawable.cd_verve),
        MAESTRO("maestro","^(?!6304|6706|6709|6771)(5[06-9]|6[37])[0-9]{10,17}$", DEFAULT_CARD_FORMAT, new int[] {12,13,14,15,16,17,18,19}, new int[] { 3 }, true,R.drawable.cd_maestro),
        MASTERCARD("mastercard","^5[0-5][0-9]{14}$", DEFAULT_CARD_FORMAT, new int[] { 16 , 17 }, new int[] { 3 }, true,R.drawable.cd_master),
        DINERSCLUB("dinersclub","^3(?:0[0-5]|[68][0-9])?[0-9]{11}$", "(\\d{1,4})(\\d{1,6})?(\\d{1,4})?", new int[] { 14 }, new int[] { 3 }, true,R.drawable.cd_din),
        LASER("laser","^(6304|6706|6709|6771)[0-9]{12,15}$", DEFAULT_CARD_FORMAT, new int[] { 16, 17, 18, 19 }, new int[] { 3 }, true,R.drawable.cd_laser),
        JCB("jcb","^(?:2131|1800|35[0-9]{3})[0-9]{11}$", DEFAULT_CARD_FORMAT, new int[] { 16 }, new int[] { 3 }, true,R.drawable.cd_jcb),
        UNIONPAY("unionpay","^(62[0-9]{14,17})$", DEFAULT_CARD_FORMAT, new int[] { 16, 17, 18, 19 }, new int[] { 3 }, false,R.drawable.cd_upay),
        DISCOVER("discover","^6(?:011|5[0-9]{2})[0-9]{12}$", DEFAULT_CARD_FORMAT, new int[] { 16 }, new int[] { 3 }, true,R.drawable.cd_discover),
        AMEX("amex","^3[47][0-9]{13}$", "^(\\d{1,4})(\\d{1,6})?(\\d{1,5})?$", new int[] { 15 }, new int[] { 4 }, true,R.drawable.cd_amex),
        VISA("visa","^4[0-9]{12}(?:[0-9]{3})?$", DEFAULT_CARD_FORMAT, new int[] { 13, 16 }, new int[] { 3 }, true,R.drawable.cd_visa);






        /**
         * format is a digit-grouping regex, cvvLength holds the allowed security-code lengths,
         * isValid says whether Luhn applies, and image is a drawable resource for the brand icon.
         */
        final String name,pattern, format;
        final int[] cardLength;
        final int[] cvvLength;
        final boolean isValid;
        final int image;

        Cards(String name,String pattern, String format, int[] cardLength, int[] cvvLength, boolean isValid,int image){
            this.name = name;
            this.pattern = pattern;
            this.format = format;
            this.cardLength = cardLength;
            this.cvvLength = cvvLength;
            this.isValid = isValid;
            this.image = image;
        }

    }


    private static String removeSpecialChar(String value){
        return value.replaceAll("\\D", "");
    }

    static Cards getCardType(String value){
        value = removeSpecialChar(value);

        // A 54 prefix with more than 16 digits is classified as MAESTRO before the table is
        // searched, because MASTERCARD's pattern allows exactly 16 digits.
        if(Pattern.compile("^(54)").matcher(value).find() && value.length() > 16){
            return Cards.MAESTRO;       //For fix mastercard and maestro pattern conflict
        }else {
            for (Cards cardsEnum : Cards.values()) {
                if (Pattern.matches(cardsEnum.pattern, value)) {
                    return  cardsEnum;
                }
            }
            return null;
        }
    }


    static Cards getCardImage(String number){
        try {
            Cards cardImage;
            // Unlike getCardType, the prefix checks read the raw string, so a leading space or
            // dash skips them and only the stripped fallback applies.
            int length = number.length();

            // default to null
            if (length == 0) {
                return null;
            }

            if (number.substring(0, 1).equals(VISA_PREFIX)) {
                cardImage = Cards.VISA;
            } else if (length >= 2 && (MASTERCARD_PREFIX).contains((number.substring(0, 2) + ","))) {
                cardImage = Cards.MASTERCARD;
            } else if (length >= 2 && (AMEX_PREFIX).contains((number.substring(0, 2) + ","))) {
                cardImage = Cards.AMEX;
            } else if (length >= 4 && number.substring(0, 4).equals(DISCOVER_PREFIX)) {
                cardImage = Cards.DISCOVER;
            }else {
                // Input that is too short or matches no prefix shortcut, such as a lone 5, goes to
                // the full pattern search, which returns null until a whole number matches.
                cardImage = getCardType(number);
            }
            return cardImage;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Validate a number with the LUHN algorithm
     */
    private static boolean  validateNumber(String number) {
        int sum = 0;
        int digit;
        int addend;
        boolean doubled = false;

        // Walks the digits from the right, doubling every second one and subtracting 9 when the
        // double exceeds 9; for 59 this gives 9 plus (5*2-9=1), which is 10 and passes.
        for (int i = number.length() - 1; i >= 0; i--) {
            digit = Integer.parseInt(number.substring(i, i + 1));
            if (doubled) {
                addend = digit * 2;
                if (addend > 9) {
                    addend -= 9;
                }
            } else {
                addend = digit;
            }
            sum += addend;
            doubled = !doubled;
        }

        return sum % 10 == 0;
    }

}
