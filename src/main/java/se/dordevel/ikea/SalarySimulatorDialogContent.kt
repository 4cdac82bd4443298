/*
 * Renders the salary simulator dialog as one scrolling column with a warning banner, the editable
 * rate and sick-period inputs, and then a read-only breakdown that ends in the gross salary. All
 * arithmetic results (deductions, OB, gross, validity flags) arrive as parameters from the caller,
 * so this function only displays them and writes user edits back into the caller's MutableState
 * objects. Each edit changes caller-owned state, which lets the caller recompute and pass new
 * figures on the next recomposition. Payout mode adds a block for the previous month's absence,
 * and the calendar-day sick toggle shows or hides the fields for the current period.
 */
package se.dordevel.ikea

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

/** Scrollable body of the salary simulator dialog: inputs plus the computed breakdown. */
@Composable
internal fun SalarySimulatorDialogContent(
    novemberPayout: Boolean,
    month: YearMonth,
    locale: Locale,
    previousMonth: YearMonth,
    previousSickStartState: MutableState<String>,
    previousSickEndState: MutableState<String>,
    previousSickPercentState: MutableState<String>,
    prevValid: Boolean,
    previousSickDeduction: Double,
    octoberPayslip: Boolean,
    sickStartState: MutableState<String>,
    sickEndState: MutableState<String>,
    sickPercentState: MutableState<String>,
    fullStartState: MutableState<String>,
    fullEndState: MutableState<String>,
    validSickPeriod: Boolean,
    calendarSickDeduction: Double,
    calendarSickEquivalent: Double,
    worked: Double,
    overtime: Double,
    overtimeCash: Double,
    sick: Double,
    vab: Double,
    paidLeave: Double,
    otherAbsence: Double,
    lightDays: Int,
    lightHours: Double,
    payoutOb: Double,
    payoutObSupplement: Double,
    effectiveCalendarDeduction: Double,
    deductions: Double,
    sickCompensation: Double,
    gross: Double,
    payoutModeState: MutableState<Boolean>,
    octoberSplitEnabledState: MutableState<Boolean>,
    previousFullSickState: MutableState<Boolean>,
    baseState: MutableState<String>,
    shiftPercentState: MutableState<String>,
    eveningState: MutableState<String>,
    nightState: MutableState<String>,
    weekendState: MutableState<String>,
    specialState: MutableState<String>,
    majorState: MutableState<String>,
    otRateState: MutableState<String>,
    otherState: MutableState<String>,
    calendarSickEnabledState: MutableState<Boolean>,
    sickDeductState: MutableState<String>,
    sickPayState: MutableState<String>,
    vabDeductState: MutableState<String>,
    otherDeductState: MutableState<String>,
) {
    // These delegated vars read and write the caller's MutableState objects directly, so an
    // assignment such as previousSickStart = it updates the caller's state and triggers
    // recomposition. No state is held locally.
    var previousSickStart by previousSickStartState
    var previousSickEnd by previousSickEndState
    var previousSickPercent by previousSickPercentState
    var sickStart by sickStartState
    var sickEnd by sickEndState
    var sickPercent by sickPercentState
    var fullStart by fullStartState
    var fullEnd by fullEndState
    var payoutMode by payoutModeState
    var octoberSplitEnabled by octoberSplitEnabledState
    var previousFullSick by previousFullSickState
    var base by baseState
    var shiftPercent by shiftPercentState
    var evening by eveningState
    var night by nightState
    var weekend by weekendState
    var special by specialState
    var major by majorState
    var otRate by otRateState
    var other by otherState
    var calendarSickEnabled by calendarSickEnabledState
    var sickDeduct by sickDeductState
    var sickPay by sickPayState
    var vabDeduct by vabDeductState
    var otherDeduct by otherDeductState

                    // rememberScrollState keeps the scroll position across recompositions, so
                    // typing in a field lower down does not jump the dialog back to the top.
                    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                        Text(
                            "TESTVERSION – §11 kalenderdagsavdrag för långvarig sjukskrivning kan aktiveras nedan. FK:s sjukpenning ingår inte i IKEA:s bruttolön. Kontrollera löneperiod, sjukgrad och lokal hantering innan jämförelse.",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(payoutMode, { payoutMode = it })
                            Text("Utbetalningsmånad: fast lön nu, frånvaro/OB föregående månad")
                        }
                        if (payoutMode) {
                            // The October split checkbox is offered only when the caller flags a
                            // November payout. Its state still persists when the box is hidden.
                            if (novemberPayout) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Checkbox(octoberSplitEnabled, { octoberSplitEnabled = it })
                                    Text("Oktober: 100 % sjuk 1–23, 75 % sjuk 24–31")
                                }
                                if (octoberSplitEnabled) {
                                    Text(
                                        "Novemberlön: sjukavdrag för oktober = 29 hela sjukdagsekvivalenter. Registrerade oktoberpass används bara för preliminärt OB.",
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                            // Month names come from java.time with TextStyle.FULL in the given
                            // locale, so the same YearMonth prints in the user's language.
                            Text("Utbetalning ${month.month.getDisplayName(TextStyle.FULL, locale)} ${month.year}. Avräkningsmånad: ${previousMonth.month.getDisplayName(TextStyle.FULL, locale)} ${previousMonth.year}.", fontWeight = FontWeight.Bold)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(previousFullSick, { previousFullSick = it })
                                Text("Långvarig sjukskrivning i föregående månad (dag 15+)")
                            }
                            if (previousFullSick && !(novemberPayout && octoberSplitEnabled)) {
                                SalaryInputField("Föregående månad: sjuk från dag", previousSickStart, { previousSickStart = it })
                                SalaryInputField("Föregående månad: sjuk till dag", previousSickEnd, { previousSickEnd = it })
                                SalaryInputField("Föregående månad: sjukskrivning (%)", previousSickPercent, { previousSickPercent = it })
                                // prevValid is computed by the caller from these three strings.
                                // This line only shows the error and does not block input.
                                if (!prevValid) Text("Kontrollera datumintervallet.", color = MaterialTheme.colorScheme.error)
                            }
                            // This line is shown in every payout-mode render, even when long-term
                            // sickness is unchecked, in which case it displays whatever deduction
                            // the caller passes.
                            Text("Sjukavdrag från föregående månad: −${formatAmount(locale, previousSickDeduction)} kr", fontWeight = FontWeight.Bold)
                            // octoberPayslip selects a fixed reference case whose figures are
                            // printed as text for manual comparison. Nothing here checks the
                            // computed values against it.
                            if (octoberPayslip) {
                                Text("Kontrollfall: IKEA oktober 2026, sjuk hela september (30 dagar), månadslön 38 059 kr, avdrag −38 059 kr. OB från september blir 0 vid 100 % sjuk.")
                            }
                            Text(
                                "Observera: Frånvaro måste anges som kalenderdagar. Registrerade sjukpass ensamma räcker inte för att räkna sjukavdrag dag 15+. Övertid och andra tillägg från föregående månad hanteras ännu inte automatiskt.",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        SalaryInputField("Månadslön inkl. skiftform (kr)", base, { base = it })
                        SalaryInputField("Skiftform på OB (%)", shiftPercent, { shiftPercent = it })
                        SalaryInputField("OB vardagskväll (kr/tim)", evening, { evening = it })
                        SalaryInputField("OB vardagsnatt (kr/tim)", night, { night = it })
                        SalaryInputField("OB helg (kr/tim)", weekend, { weekend = it })
                        SalaryInputField("OB lätthelg (kr/tim, §5 d)", special, { special = it })
                        SalaryInputField("OB storhelg (kr/tim, ej automatiskt)", major, { major = it })
                        SalaryInputField("Övertid i pengar (kr/tim, ange själv)", otRate, { otRate = it })
                        SalaryInputField("Övriga tillägg/avdrag (kr)", other, { other = it })

                        HorizontalDivider()
                        Text("Sjukavdrag från sjukdag 15 – kalenderdagar (§11)", fontWeight = FontWeight.Bold)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(calendarSickEnabled, { calendarSickEnabled = it })
                            Text("Använd kalenderdagsavdrag för angiven sjukperiod")
                        }
                        // Unchecking this box hides the period fields but leaves their state
                        // intact, so the values reappear unchanged when it is checked again.
                        if (calendarSickEnabled) {
                            Text(
                                "Ange dagnummer i vald månad. Exempel november: 1–19 med 75 %, 1–4 tillfälligt 100 %. Dagar efter den 19:e är okända och räknas inte automatiskt.",
                                style = MaterialTheme.typography.bodySmall,
                            )
                            SalaryInputField("Sjuk från dag i månaden", sickStart, { sickStart = it })
                            SalaryInputField("Sjuk till och med dag", sickEnd, { sickEnd = it })
                            SalaryInputField("Sjukskrivning (%)", sickPercent, { sickPercent = it })
                            // The optional 100 % sub-range is entered inside the main period,
                            // matching the example in the hint above (1–19 at 75 %, 1–4 at 100 %).
                            SalaryInputField("Tillfälligt 100 % från dag (valfritt)", fullStart, { fullStart = it })
                            SalaryInputField("Tillfälligt 100 % till dag (valfritt)", fullEnd, { fullEnd = it })
                            // validSickPeriod comes from the caller. The message says the
                            // deduction is not applied until the values are valid, and the amount
                            // line below still shows whatever the caller computed.
                            if (!validSickPeriod) Text("Kontrollera datumintervallet. Avdraget är inte aktiverat förrän värdena är giltiga.", color = MaterialTheme.colorScheme.error)
                            // Equivalent shows the deduction as whole sick days. For example, 4
                            // days at 100 % plus 15 days at 75 % is 4 + 11.25 = 15.25 equivalents,
                            // as the hint's example describes.
                            Text("Kalenderdagsavdrag: ${formatAmount(locale, calendarSickDeduction)} kr för ${formatAmount(locale, calendarSickEquivalent)} hela sjukdagsekvivalenter.", fontWeight = FontWeight.Bold)
                        }

                        HorizontalDivider()
                        Text("Övrig frånvaro – manuella satser", fontWeight = FontWeight.Bold)
                        Text("Timavdrag för sjuk används endast UTANFÖR kalenderintervallet. För långvarig sjukskrivning måste även sådan frånvaro normalt anges med kalenderdagar; annars kan resultatet bli för högt. Sjuklön gäller inte automatiskt efter dag 14.", style = MaterialTheme.typography.bodySmall)
                        SalaryInputField("Sjukavdrag (kr/tim)", sickDeduct, { sickDeduct = it })
                        SalaryInputField("Sjuklön (kr/tim)", sickPay, { sickPay = it })
                        SalaryInputField("VAB-avdrag (kr/tim)", vabDeduct, { vabDeduct = it })
                        SalaryInputField("Övrig obetald frånvaro (kr/tim)", otherDeduct, { otherDeduct = it })

                        HorizontalDivider()
                        Text("Arbetade ordinarie timmar: ${formatAmount(locale, worked)}")
                        Text("Registrerad övertid: ${formatAmount(locale, overtime)} tim (${formatAmount(locale, overtimeCash)} tim i pengar)")
                        Text("Sjuk: ${formatAmount(locale, sick)} tim · VAB: ${formatAmount(locale, vab)} tim")
                        Text("Semester/ATK/komp: ${formatAmount(locale, paidLeave)} tim (inget automatiskt grundlöneavdrag)")
                        Text("Övrig frånvaro: ${formatAmount(locale, otherAbsence)} tim")
                        // Re-parses the base string on every recomposition rather than receiving a
                        // parsed value, so this line follows edits to the field above immediately.
                        Text("Månadslön inkl. skiftform: ${formatAmount(locale, base.parseAmount())} kr")
                        Text("Schemalagda lätthelger: $lightDays dag(ar), ${formatAmount(locale, lightHours)} arbetade tim")
                        Text("Beräknat OB inkl. lätthelg (${if (payoutMode) "föregående" else "vald"} månad): ${formatAmount(locale, payoutOb)} kr")
                        Text("Skiftformstillägg ENBART på OB: ${formatAmount(locale, payoutObSupplement)} kr")
                        // Cash overtime is worked out here as hours times the entered rate, for
                        // example 3 h × 250 = 750 kr. In payout mode it is shown as 0, in line
                        // with the note that previous-month overtime is not handled automatically.
                        Text("ÖT kontant: ${formatAmount(locale, if (payoutMode) 0.0 else overtimeCash * otRate.parseAmount())} kr")
                        Text("Övrigt: ${formatAmount(locale, other.parseAmount())} kr")
                        Text("Sjukavdrag kalenderdagar (${if (payoutMode) "föregående" else "vald"} månad): −${formatAmount(locale, effectiveCalendarDeduction)} kr")
                        // Other deductions are derived by subtraction. For example, total 5 000
                        // minus calendar 3 000 shows −2 000 kr, so the line is correct only if the
                        // caller's deductions total includes effectiveCalendarDeduction.
                        Text("Övriga frånvaroavdrag: −${formatAmount(locale, deductions - effectiveCalendarDeduction)} kr")
                        Text("Frånvaroavdrag totalt: −${formatAmount(locale, deductions)} kr")
                        // Warns when absence hours exist but the total deduction is exactly 0.0,
                        // for example 8 sick hours with empty rate fields. In payout mode it is
                        // skipped because absence there is settled by calendar days instead.
                        if (!payoutMode && sick + vab + otherAbsence > 0.0 && deductions == 0.0) {
                            Text("VARNING: Frånvaro registrerad men inga avdragssatser angivna – bruttolönen blir för hög!", color = MaterialTheme.colorScheme.error)
                        }
                        // sickCompensation is the entered sick-pay rate applied by the caller,
                        // shown as a positive addition separate from the deductions.
                        Text("Sjuklön (inmatad sats): +${formatAmount(locale, sickCompensation)} kr")
                        // gross is taken as given, so this function does not check that it matches
                        // the sum of the rows listed above.
                        Text("BERÄKNAD BRUTTOLÖN: ${formatAmount(locale, gross)} kr", fontWeight = FontWeight.Bold)
                        // The reference text is shown only when both the reference case and payout
                        // mode apply, since that case concerns a payout month settling the
                        // previous month's sickness.
                        if (octoberPayslip && payoutMode) {
                            Text("Facit från oktobers lönespecifikation: månadslön +38 059 kr, sjuk hel september −38 059 kr. Periodens lönerader = 0 kr.", fontWeight = FontWeight.Bold)
                        }
                        // These closing notes are static text that state the rules behind the
                        // caller's calculation (monthly salary × 12 / 365 × sick grade per
                        // calendar day) and the cases left to manual checking.
                        Text("OBS: Avdrag från sjukdag 15 enligt månadslön × 12 / 365 × sjukgrad och kalenderdagar. Vid hel kalendermånad 100 % sjuk används hel månadslön. Inget automatiskt stöd för karens, sjukdag 1–14, intermittent deltidsarbete, FK-ersättning eller lokal avvikelse. OB för delvis arbetat nattpass utgår fortfarande från antagen passstart och kräver kontroll.", style = MaterialTheme.typography.bodySmall)
                        // This static note states the OB assumptions: 6-minute intervals, the
                        // light holiday windows, and the assumed shift starts with 8.1 h per
                        // shift. The OB amount shown above depends on them.
                        Text("§5 mom 1: OB räknas nu per 6-minutersintervall. Lätthelger = trettondagen, Kristi himmelsfärdsdag och alla helgons dag, från kl 17 dagen före till kl 06 dagen efter. Röd dag som INTE är gul är schemalagd arbetsdag. Antagna passstarter F 06, E 14, N 22 och 8,1 tim/pass; måste kontrolleras lokalt. Storhelg beräknas INTE automatiskt. 2027 är preliminärt.", style = MaterialTheme.typography.bodySmall)
                        Text("OB-satserna är hämtade från arbetsboken 'Arbetsschema_med_centralt_OB_2026_2027.xlsx', fliken Inställningar, med hänvisning till Träindustriavtalet 2026-04-01. Kontrollera aktuell giltighet.", style = MaterialTheme.typography.bodySmall)
            }
}
