/*
 * UI tests of the day dialog, plus two helpers the balance tests share: showMonth steps the main
 * screen to a month, and registerAbsence saves absence hours through the dialog. The tests check
 * the row text a save produces and that reopening shows the saved values. They also cover the
 * limits that disable Spara and the reading of a stored string that lacks its last fields.
 */
package se.dordevel.ikea

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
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
import java.time.temporal.ChronoUnit

/** Moves the main screen from the current month to the given one with ‹ and ›. */
fun SemanticsNodeInteractionsProvider.showMonth(month: YearMonth) {
    // Counted from YearMonth.now(), because MonthScreen always starts on the current month. A
    // negative count presses ‹.
    val steps = ChronoUnit.MONTHS.between(YearMonth.now(), month)
    repeat(Math.abs(steps).toInt()) { onNodeWithText(if (steps < 0) "‹" else "›").performClick() }
}

/** Registers absence hours of a kind on a day of the month shown, through the day dialog. */
fun SemanticsNodeInteractionsProvider.registerAbsence(row: String, kind: String, hours: String) {
    onNodeWithText(row).performScrollTo().performClick()
    // A day with nothing saved shows Arbete; clicking it opens the kind menu.
    onNodeWithText("Arbete").performClick()
    onNodeWithText(kind).performScrollTo().performClick()
    onNodeWithText("Frånvarande timmar").performTextInput(hours)
    onNodeWithText("Spara").performClick()
}

@RunWith(AndroidJUnit4::class)
class DayRegistrationTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openDay(row: String) {
        rule.showMonth(YearMonth.of(2026, 12))
        rule.onNodeWithText(row).performScrollTo().performClick()
    }

    @Test
    fun registersADayAndShowsItAgain() {
        // 3 December 2026 is a Thursday of a morning week.
        openDay("tors 3")
        rule.onNodeWithText("Ordinarie schema: Förmiddag från 06:00").assertExists()
        rule.onNodeWithText("Arbete").performClick()
        rule.onNodeWithText("Sjuk").performClick()
        rule.onNodeWithText("Frånvarande timmar").performTextInput("2,5")
        // 8,1 scheduled − 2,5 absent = 5,6 worked.
        rule.onNodeWithText("Arbetad tid: 5,6 tim av 8,1 schemalagda.").assertExists()
        rule.onNodeWithText("Övertid").performTextInput("1,5")
        rule.onNodeWithText("Facklig").performScrollTo().performClick()
        rule.onNodeWithText("Komp").performScrollTo().performClick()
        // The '|' is saved as '/', as the row text below shows.
        rule.onNodeWithText("Notering").performScrollTo().performTextInput("Läkare | tandläkare")
        rule.onNodeWithText("Spara").performClick()

        // The row joins kind with hours, overtime with type and pay, and the note, using " · ".
        rule.onNodeWithText("Sjuk 2,5 h · Övertid 1,5 h (Facklig, Komp) · Läkare / tandläkare").assertExists()
        rule.onNodeWithText("tors 3").performScrollTo().performClick()
        rule.onNodeWithText("Sjuk").assertExists()
        rule.onNodeWithText("2,5").assertExists()
        rule.onNodeWithText("1,5").assertExists()
        rule.onNodeWithText("Facklig").assertIsSelected()
        rule.onNodeWithText("Komp").assertIsSelected()
        rule.onNodeWithText("Läkare / tandläkare").assertExists()
    }

    @Test
    fun hoursOutsideTheirLimitsKeepSparaDisabled() {
        openDay("tors 3")
        rule.onNodeWithText("Arbete").performClick()
        rule.onNodeWithText("VAB").performClick()
        rule.onNodeWithText("Frånvarande timmar").performTextInput("8,2")
        // 8,2 is above the 8,1-hour scheduled shift.
        rule.onNodeWithText("Ange mer än 0 och högst 8,1 timmar (schemalagt pass).").assertExists()
        rule.onNodeWithText("Spara").assertIsNotEnabled()
        rule.onNodeWithText("8,2").performTextReplacement("8,1")
        rule.onNodeWithText("Spara").assertIsEnabled()

        // Over 24 disables Spara even though the absence value is valid.
        rule.onNodeWithText("Övertid").performTextInput("24,5")
        rule.onNodeWithText("Ange mellan 0 och 24 timmar.").assertExists()
        rule.onNodeWithText("Spara").assertIsNotEnabled()
    }

    @Test
    fun readsAStoredDayThatLacksTheTrailingFields() {
        // Only four fields are stored, so otType and otPay read back as DayEdit's defaults, which
        // the row shows as Vanlig and Pengar.
        rule.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
            .edit().putString("day_2026-12-03", "Sjuk|1|Gammal post|3").commit()
        // Recreating the activity makes MonthScreen read prefs again.
        rule.activityRule.scenario.recreate()
        rule.showMonth(YearMonth.of(2026, 12))
        rule.onNodeWithText("Sjuk 3 h · Övertid 1 h (Vanlig, Pengar) · Gammal post").performScrollTo().assertExists()
    }
}
