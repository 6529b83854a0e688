package com.alvolor.sharedlibs.kaDataNetworks.providers;

import android.app.Activity;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Base of the data network providers, which kaDataNetworkFlightSyncManager loads by class name
 * from this package and fills from the flight's values. A provider starts at most once per
 * frequency period of the server's time; the date it last started is kept on the device.
 */
public abstract class kaDataNetworkBaseModel {

    public enum Frequency {
        FREQUENCY_ONCE,
        FREQUENCY_DAILY,
        FREQUENCY_MONTLY,
        FREQUENCY_ANNUALLY
    }

    public interface kaDataNetworkBaseModelDataSource {
        Date getServerTime();
    }

    protected String identifier;
    protected String key;
    protected String configValues;
    protected boolean enabled;
    protected Frequency frequency = Frequency.FREQUENCY_ONCE;
    protected Double eventValue = 0.0;
    protected int highestSupportedVersion;
    protected Context context;
    protected kaDataNetworkBaseModelDataSource dataSource;

    /**
     * Starts the provider's SDK; true when it started.
     */
    protected abstract boolean initializeProvider(Activity activity);

    public abstract void optOut();

    public boolean initialize(Activity activity) {
        boolean initialized = initializeProvider(activity);
        if (initialized && dataSource.getServerTime() != null) {
            context.getSharedPreferences("kaDataNetworks", Context.MODE_PRIVATE).edit().putLong(identifier, dataSource.getServerTime().getTime()).apply();
        }
        return initialized;
    }

    public Date getLastInitializedDate() {
        long time = context.getSharedPreferences("kaDataNetworks", Context.MODE_PRIVATE).getLong(identifier, 0);
        return time != 0 ? new Date(time) : null;
    }

    /**
     * Never started: yes. Once: no. Otherwise yes when the server's time is in another day, month
     * or year than lastInitializedDate.
     */
    public boolean shouldInitializeByFrequency(Date lastInitializedDate) {
        if (lastInitializedDate == null)
            return true;
        if (frequency == Frequency.FREQUENCY_ONCE || dataSource.getServerTime() == null)
            return false;
        Calendar last = Calendar.getInstance();
        last.setTime(lastInitializedDate);
        Calendar now = Calendar.getInstance();
        now.setTime(dataSource.getServerTime());
        boolean otherYear = now.get(Calendar.YEAR) != last.get(Calendar.YEAR);
        if (frequency == Frequency.FREQUENCY_ANNUALLY)
            return otherYear;
        boolean otherMonth = otherYear || now.get(Calendar.MONTH) != last.get(Calendar.MONTH);
        if (frequency == Frequency.FREQUENCY_MONTLY)
            return otherMonth;
        return otherMonth || now.get(Calendar.DAY_OF_MONTH) != last.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Takes the values kaDataNetworkFlightSyncManager read from the flight, under its KEY_ names.
     */
    public void updateData(HashMap<String, Object> data) {
        identifier = (String) data.get("id");
        key = (String) data.get("key");
        enabled = (Boolean) data.get("enable");
        frequency = (Frequency) data.get("frequency");
        eventValue = (Double) data.get("eventValue");
        configValues = (String) data.get("configValues");
        highestSupportedVersion = Integer.parseInt((String) data.get("highestSupportedSystemVersion"));
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Double getEventValue() {
        return eventValue;
    }

    public int getHighestSupportedVersion() {
        return highestSupportedVersion;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDataSource(kaDataNetworkBaseModelDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
