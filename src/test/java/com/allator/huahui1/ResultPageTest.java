package com.allator.huahui1;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.Arrays;

import static com.allator.huahui1.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")   // a tall phone: every row of the lists is on screen
public class ResultPageTest {

    private static final LocalDate TODAY = LocalDate.now(), YESTERDAY = TODAY.minusDays(1);

    @Test
    public void drawsOfADayShowResultOrQuestionMarkAndPantunAndAnotherDateReloads() {
        MainActivity activity = loginAndOpenPage("agent@example.com", "secret1", 4);
        View page = activity.getWindow().getDecorView();
        RecyclerView list = rows(activity, R.id.f05_result_list, 2);
        assertEquals(Arrays.asList(" [1]  " + TODAY + "  10:00  ", " [2]  " + TODAY + "  23:00  [ Tema: haiwan ]"),
                rowTexts(list, R.id.item_no));
        assertEquals(Arrays.asList("12", "?"), rowTexts(list, R.id.result));
        assertEquals(Arrays.asList("Bunga melati di tepi perigi", "Burung kenari terbang ke hulu"), rowTexts(list, R.id.pantun1));
        assertEquals(Arrays.asList("Jawapan tepat membawa rezeki", "Siapa tekun dialah juara"), rowTexts(list, R.id.pantun4));

        pickDate(activity, R.id.f05_btn_selectdate, YESTERDAY);
        TestSupport.waitFor(() -> rowTexts(list, R.id.result).equals(Arrays.asList("7", "23")));
        assertEquals(YESTERDAY.getYear() + "-" + YESTERDAY.getMonthValue() + "-" + YESTERDAY.getDayOfMonth(),
                TestSupport.text(page, R.id.f05_btn_selectdate));
        assertEquals(" [1]  " + YESTERDAY + "  14:00  ", rowTexts(list, R.id.item_no).get(0));
        assertEquals("Pergi ke pasar membeli ikan", rowTexts(list, R.id.pantun1).get(1));
    }

    @Test
    public void dayWithoutDrawsShowsNoDataAndEmptiesTheList() {
        MainActivity activity = loginAndOpenPage("agent@example.com", "secret1", 4);
        RecyclerView list = rows(activity, R.id.f05_result_list, 2);

        pickDate(activity, R.id.f05_btn_selectdate, TODAY.minusDays(30));
        AlertDialog before = TestSupport.latestAlert();   // the date picker
        assertEquals("no data ?", TestSupport.awaitAlertAfter(before));
        assertNull(list.getAdapter());
    }
}
