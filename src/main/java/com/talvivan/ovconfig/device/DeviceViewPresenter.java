/*
 * Interface with three methods, no fields and no call order it enforces. One method takes a View,
 * a DeviceConfig, an enabled flag, a firmware list, an Account and a status TextView. The other
 * two take a TimeZone with a DeviceSetupViewModel, and an int RF channel with a Context.
 */
package com.talvivan.ovconfig.device;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talvivan.ovconfig.model.Account;
import com.talvivan.ovconfig.model.AvailableFirmware;
import com.talvivan.ovconfig.model.TimeZone;
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel;
import com.talvivan.ovconfigbluetooth.model.DeviceConfig;

import java.util.List;

public interface DeviceViewPresenter {
  void showDeviceDetails(View view, DeviceConfig deviceConfig, Context context, boolean enabled, List<AvailableFirmware> availableFirmware, Account account, TextView statusText);

  void updateTimeZone(DeviceConfig deviceConfig, TimeZone timeZone, DeviceSetupViewModel viewModel);

  void updateRfChannel(int rfChannel, Context context);
}
