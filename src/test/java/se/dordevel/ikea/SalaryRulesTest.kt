/*
 * Unit tests pin the pay rules to fixed 2026 and 2027 dates: which OB window a moment falls in,
 * which dates are light holidays, and how a sick period becomes day equivalents and a salary
 * deduction. Each test calls the rule functions directly and compares exact results.
 */
package se.dordevel.ikea

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth

class SalaryRulesTest {
    private fun at(text: String) = LocalDateTime.parse(text)

    @Test
    fun obWindowsStartAndEndOnTheirSlices() {
        // Tuesday 8 and Wednesday 9 December 2026.
        assertNull(obWindow(at("2026-12-08T17:54")))
        // Each pair straddles a boundary: 17:54 still has no window while 18:00 is evening, and
        // the night lasts until 06:00 the next morning.
        assertEquals(Ob.EVENING, obWindow(at("2026-12-08T18:00")))
        assertEquals(Ob.EVENING, obWindow(at("2026-12-08T21:54")))
        assertEquals(Ob.NIGHT, obWindow(at("2026-12-08T22:00")))
        assertEquals(Ob.NIGHT, obWindow(at("2026-12-09T05:54")))
        assertNull(obWindow(at("2026-12-09T06:00")))
        // Friday 11 to Monday 14 December.
        assertEquals(Ob.EVENING, obWindow(at("2026-12-11T21:54")))
        // From Friday 22:00 the window is weekend rather than night, and it lasts until Monday
        // 06:00.
        assertEquals(Ob.WEEKEND, obWindow(at("2026-12-11T22:00")))
        assertEquals(Ob.WEEKEND, obWindow(at("2026-12-14T05:54")))
        assertNull(obWindow(at("2026-12-14T06:00")))
    }

    @Test
    fun lightHolidayComesFirstFromFiveTheDayBeforeToSixTheDayAfter() {
        assertNull(obWindow(at("2026-01-05T16:54")))
        // 6 January 2026 is a light holiday, so its window opens at 17:00 the day before.
        assertEquals(Ob.LIGHT, obWindow(at("2026-01-05T17:00")))
        assertEquals(Ob.LIGHT, obWindow(at("2026-01-07T05:54")))
        assertNull(obWindow(at("2026-01-07T06:00")))
        // Alla helgons dag 2026 is Saturday 31 October: its window covers Friday night's weekend.
        assertEquals(Ob.LIGHT, obWindow(at("2026-10-30T22:00")))
        // The light window ends Sunday 06:00, and the ordinary weekend takes over again.
        assertEquals(Ob.WEEKEND, obWindow(at("2026-11-01T06:00")))
    }

    @Test
    fun lightHolidaysOf2026And2027() {
        assertEquals(listOf("2026-01-06", "2026-05-14", "2026-10-31").map(LocalDate::parse), lightHolidays(2026))
        assertEquals(listOf("2027-01-06", "2027-05-06", "2027-11-06").map(LocalDate::parse), lightHolidays(2027))
    }

    @Test
    fun equivalentsAndDeductions() {
        val november = sickPeriod(YearMonth.of(2026, 11), "1", "19", "75", "1", "4")!!
        assertEquals(15.25, november.equivalents, 1e-9)
        // 36500 × 12 / 365 gives 1200 kr a day, so 15.25 equivalents deduct 18300 kr.
        assertEquals(36500 * 12 / 365.0 * 15.25, november.deduction(36500.0), 1e-6)
        // A whole September at 100 % deducts exactly the monthly salary, while 29 days use the
        // daily rate: 1200 × 29 = 34800.
        assertEquals(38059.0, sickPeriod(YearMonth.of(2026, 9), "1", "30", "100")!!.deduction(38059.0), 1e-9)
        val notWhole = sickPeriod(YearMonth.of(2026, 9), "1", "29", "100")!!
        assertEquals(36500 * 12 / 365.0 * 29, notWhole.deduction(36500.0), 1e-6)
        assertEquals(29.0, octoberSplit(YearMonth.of(2026, 10)).equivalents, 1e-9)
    }

    @Test
    fun invalidPeriodsGiveNoPeriod() {
        val november = YearMonth.of(2026, 11)
        // Each row must give null: a start of 0, an end of 31 in a 30-day month, a start after the
        // end, a comma decimal, percentages of 0 and 101, and three rows varying the last two
        // fields.
        listOf(
            listOf("0", "5", "100", "", ""),
            listOf("5", "31", "100", "", ""),
            listOf("6", "5", "100", "", ""),
            listOf("1,5", "5", "100", "", ""),
            listOf("1", "5", "0", "", ""),
            listOf("1", "5", "101", "", ""),
            listOf("2", "5", "75", "1", "3"),
            listOf("1", "5", "75", "4", "3"),
            listOf("1", "5", "75", "2", ""),
        ).forEach { assertNull(it.toString(), sickPeriod(november, it[0], it[1], it[2], it[3], it[4])) }
    }
}
