/*
 * UI tests of the balance bank, driving MainActivity through the texts it shows. They save an
 * opening balance, add and delete adjustments, switch between ATK and Komp, and check when the
 * save button is enabled. The balance is read from its "Aktuellt saldo" text, which here equals
 * opening plus adjustments minus absence hours of the category taken.
 */
package se.dordevel.ikea

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.YearMonth

@RunWith(AndroidJUnit4::class)
class BalanceBankTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Replaces the opening field's text and saves it.
     */
    private fun saveOpening(hours: String) {
        rule.onNodeWithText("Ingående saldo").performTextReplacement(hours)
        rule.onNodeWithText("Spara ingående saldo").performScrollTo().performClick()
    }

    /**
     * The adjustment and description fields start empty, so typed text is not appended to old
     * text.
     */
    private fun addAdjustment(hours: String, description: String) {
        rule.onNodeWithText("Ändring i timmar, t.ex. 4 eller -2,5").performScrollTo().performTextInput(hours)
        rule.onNodeWithText("Beskrivning").performScrollTo().performTextInput(description)
        rule.onNodeWithText("Spara saldoändring").performScrollTo().performClick()
    }

    @Test
    fun keepsTheBalanceAndItsHistory() {
        // Moves to the month where the "tors 3" row exists.
        rule.showMonth(YearMonth.of(2026, 12))
        rule.registerAbsence("tors 3", "ATK", "6")
        rule.onNodeWithText("Saldobank").performClick()
        saveOpening("10")
        addAdjustment("4", "Intjänat")
        // 10 + 4 − 6 = 8,0.
        rule.onNodeWithText("Aktuellt saldo: 8,0 timmar").assertExists()
        addAdjustment("-1,5", "Rättelse")
        // 8,0 − 1,5 = 6,5.
        rule.onNodeWithText("Aktuellt saldo: 6,5 timmar").assertExists()

        // Deleting the first Radera removes Rättelse, so the newest entry is listed first. The
        // balance returns to 8,0.
        rule.onAllNodesWithText("Radera")[0].performScrollTo().performClick()
        rule.onNodeWithText("Rättelse", substring = true).assertDoesNotExist()
        rule.onNodeWithText("Intjänat", substring = true).assertExists()
        rule.onNodeWithText("Aktuellt saldo: 8,0 timmar").assertExists()
    }

    @Test
    fun kompKeepsItsOwnFigures() {
        rule.onNodeWithText("Saldobank").performClick()
        saveOpening("5")
        // Komp has its own prefs keys, so it starts at 0. Saving 3 there leaves ATK at 5.
        rule.onNodeWithText("Komp").performClick()
        rule.onNodeWithText("Aktuellt saldo: 0,0 timmar").assertExists()
        saveOpening("3")
        rule.onNodeWithText("ATK").performClick()
        rule.onNodeWithText("Aktuellt saldo: 5,0 timmar").assertExists()
    }

    @Test
    fun savesOnlyANumberOtherThanZeroAndWarnsBelowZero() {
        rule.onNodeWithText("Saldobank").performClick()
        val field = rule.onNodeWithText("Ändring i timmar, t.ex. 4 eller -2,5")
        val save = rule.onNodeWithText("Spara saldoändring")
        // Disabled while empty, for text that is no number, and for 0.
        save.assertIsNotEnabled()
        field.performScrollTo().performTextInput("x")
        save.assertIsNotEnabled()
        field.performTextReplacement("0")
        save.assertIsNotEnabled()
        field.performTextReplacement("-2,5")
        save.assertIsEnabled().performScrollTo().performClick()
        // A −2,5 adjustment with nothing else saved gives a negative balance and the warning.
        rule.onNodeWithText("Obs! Negativt saldo. Kontrollera ingående saldo och registrerade uttag.").performScrollTo().assertExists()
    }
}
