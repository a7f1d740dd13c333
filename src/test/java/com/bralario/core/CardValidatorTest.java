/*
 * Pins CardValidator's static checks, which need no Android. getCardType maps a whole number, with
 * or without spaces, to a brand or null. getCardImage guesses the brand from the first typed
 * digits. isValidCard needs a known brand, an allowed length and a passing Luhn check.
 */
package com.bralario.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CardValidatorTest {

    @Test
    public void cardTypesFollowTheNumber() {
        assertEquals(CardValidator.Cards.VISA, CardValidator.getCardType("4111 1111 1111 1111"));
        assertEquals(CardValidator.Cards.MASTERCARD, CardValidator.getCardType("5555555555554444"));
        assertEquals(CardValidator.Cards.AMEX, CardValidator.getCardType("378282246310005"));
        assertEquals(CardValidator.Cards.DINERSCLUB, CardValidator.getCardType("30569309025904"));
        assertEquals(CardValidator.Cards.RUPAY, CardValidator.getCardType("6070000000000000"));
        assertEquals(CardValidator.Cards.DISCOVER, CardValidator.getCardType("6011111111111117"));
        assertEquals(CardValidator.Cards.DISCOVER, CardValidator.getCardType("6500000000000002"));
        assertEquals(CardValidator.Cards.UNIONPAY, CardValidator.getCardType("6200000000000005"));
        assertEquals(CardValidator.Cards.LASER, CardValidator.getCardType("6304000000000000"));
        assertEquals(CardValidator.Cards.MAESTRO, CardValidator.getCardType("6761000000000000"));
        // A 17-digit number starting with 54 is read as Maestro, not MasterCard.
        assertEquals(CardValidator.Cards.MAESTRO, CardValidator.getCardType("54000000000000000"));   // 54 and longer than 16
        assertNull(CardValidator.getCardType("1234"));
    }

    @Test
    public void cardImagesFollowThePrefixWhileTyping() {
        assertEquals(CardValidator.Cards.VISA, CardValidator.getCardImage("4"));
        // The icon is decided from a short prefix: one digit for Visa, two for MasterCard.
        assertEquals(CardValidator.Cards.MASTERCARD, CardValidator.getCardImage("515"));
        assertEquals(CardValidator.Cards.AMEX, CardValidator.getCardImage("371"));
        assertEquals(CardValidator.Cards.DISCOVER, CardValidator.getCardImage("60115"));
        assertEquals(CardValidator.Cards.MASTERCARD, CardValidator.getCardImage("51"));
        assertNull(CardValidator.getCardImage(""));
    }

    @Test
    public void validCardsHaveTheirTypesLengthAndLuhnCheck() {
        assertTrue(CardValidator.isValidCard("4111 1111 1111 1111"));
        // 13-digit and 16-digit Visa numbers pass, while the 14-digit 41111111111111 is refused
        // for its length.
        assertTrue(CardValidator.isValidCard("4222222222222"));
        assertTrue(CardValidator.isValidCard("378282246310005"));
        // Changing only the last digit of a valid number breaks the Luhn sum.
        assertFalse(CardValidator.isValidCard("4111 1111 1111 1112"));   // Luhn
        assertFalse(CardValidator.isValidCard("41111111111111"));         // length
        assertFalse(CardValidator.isValidCard(""));
    }
}
