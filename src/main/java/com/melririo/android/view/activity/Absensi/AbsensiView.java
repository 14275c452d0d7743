/*
 * Contract that AbsensiActivity3 implements for the presenter it attaches to: the month spinner
 * options, the day's check-in and check-out detail as resource ids, the calendar's marked days,
 * loading and error feedback, and the logout and update dialogs.
 */
package com.melririo.android.view.activity.Absensi;

import com.melririo.android.model.local.LocalModelAbsen;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

public interface AbsensiView {

    void setMonthOptions(List<String> months, int lastIndex);
    void saveCalendarHeight();
    void onDateSelected(Date date);
    void showAttendanceDetail(int hadirNote, String hadirTime, int pulangNote, String pulangTime, int pulangIcon, int hadirIcon, int iconVisibility);
    void showAttendanceEvents(HashSet<LocalModelAbsen> events);
    void hideLoading();
    void showLogoutDialog(String message);
    void showConnectionError();
    void showNoInternet();
    void showGeneralError();
    void showUnknownError();
    void showUpdateDialog(boolean isPraLogin);

}
