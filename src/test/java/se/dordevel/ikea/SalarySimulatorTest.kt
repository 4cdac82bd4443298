/*
 * Instrumented Compose tests drive MainActivity through the salary simulator. They pick a month,
 * open the simulator, fill in its fields and check the exact text of the computed lines. The first
 * test combines a registered sick absence with shift OB. The other two switch on toggles to enter
 * the previous month's sick period, the last one after moving on to a later month.
 */
package se.dordevel.ikea

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.YearMonth

@RunWith(AndroidJUnit4::class)
class SalarySimulatorTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Scrolls the labelled field into view before typing into it.
     */
    private fun enter(label: String, value: String) =
        rule.onNodeWithText(label).performScrollTo().performTextInput(value)

    /**
     * onNodeWithText matches the whole text by default, so expected lines must match spacing such
     * as 2 392 and decimal commas such as 239,2 exactly.
     */
    private fun assertLine(text: String) = rule.onNodeWithText(text).performScrollTo().assertExists()

    @Test
    fun computesTheMonthFromShiftsAndSavedDays() {
        rule.showMonth(YearMonth.of(2026, 12))
        // 8 December is a Tuesday of an evening week: 2 sick hours end the shift at 20:06.
        rule.registerAbsence("tis 8", "Sjuk", "2")
        rule.onNodeWithText("Lönesimulator").performScrollTo().performClick()
        enter("Månadslön inkl. skiftform (kr)", "30 000")
        enter("Skiftform på OB (%)", "10")
        enter("OB vardagskväll (kr/tim)", "20")
        enter("OB vardagsnatt (kr/tim)", "40")
        enter("OB helg (kr/tim)", "60")
        enter("Sjukavdrag (kr/tim)", "200")
        // Evening week 7–11: 4 × (4 h × 20 + 0,1 h × 40) + 4 h × 20 + 0,1 h × 60 − 2,1 h × 20 = 380;
        // night Sunday 13 from 22:00: 8 h × 60 = 480; nights 14–17: 4 × 8 h × 40 = 1 280; evenings
        // 28–30 (31 is yellow): 3 × 84 = 252. Mornings have no OB.
        assertLine("Arbetade ordinarie timmar: 160")
        assertLine("Sjuk: 2 tim · VAB: 0 tim")
        // The parts in the comment above, 380 + 480 + 1 280 + 252, add up to 2 392.
        assertLine("Beräknat OB inkl. lätthelg (vald månad): 2 392 kr")
        // The shift-form supplement is 10 % of the OB alone: 2 392 × 0,1.
        assertLine("Skiftformstillägg ENBART på OB: 239,2 kr")
        // 2 sick hours × 200 kr.
        assertLine("Frånvaroavdrag totalt: −400 kr")
        // 30 000 + 2 392 + 239,2 − 400.
        assertLine("BERÄKNAD BRUTTOLÖN: 32 231,2 kr")
    }

    @Test
    fun payoutMonthSettlesThePreviousMonthsSickness() {
        rule.showMonth(YearMonth.of(2026, 10))
        rule.onNodeWithText("Lönesimulator").performScrollTo().performClick()
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        enter("Föregående månad: sjuk från dag", "1")
        enter("Föregående månad: sjuk till dag", "30")
        enter("Månadslön inkl. skiftform (kr)", "38059")
        enter("OB vardagskväll (kr/tim)", "20")
        enter("OB vardagsnatt (kr/tim)", "40")
        // Days 1–30 cover the whole of September, so the deduction equals the full monthly salary.
        assertLine("Sjukavdrag från föregående månad: −38 059 kr")
        assertLine("Beräknat OB inkl. lätthelg (föregående månad): 0 kr")
        // 38 059 − 38 059 with 0 kr OB leaves nothing.
        assertLine("BERÄKNAD BRUTTOLÖN: 0 kr")
    }

    @Test
    fun octoberSplitLeftOnInNovemberDoesNotHideTheFieldsOfLaterMonths() {
        rule.showMonth(YearMonth.of(2026, 11))
        rule.onNodeWithText("Lönesimulator").performScrollTo().performClick()
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        rule.onNodeWithText("Stäng").performClick()
        // Closes the simulator and presses › to move on from November.
        rule.onNodeWithText("›").performClick()
        rule.onNodeWithText("Lönesimulator").performScrollTo().performClick()
        // Only the second toggle is switched here, yet the previous-month fields must still appear
        // although the first toggle was left on in November.
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        enter("Föregående månad: sjuk från dag", "1")
        enter("Föregående månad: sjuk till dag", "30")
        enter("Månadslön inkl. skiftform (kr)", "30000")
        // November has 30 days, so days 1–30 deduct the whole 30 000.
        assertLine("Sjukavdrag från föregående månad: −30 000 kr")
    }
}
