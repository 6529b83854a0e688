/*
 * Describes one analytics event: name and category, a metrics map copied on the way in and out,
 * and a second map for extra values.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import java.util.HashMap;

public class KaEvent
{
	public String evntName = "name";
	public String category = "category";
	private HashMap metricsData;
	private HashMap<String, Object> otherMetricsData = new HashMap<String, Object>();

	public HashMap getMetricsData()
	{
		if(metricsData != null){
			// HashMap.clone is shallow: callers cannot change the stored map, but the values
			// inside are shared.
			return (HashMap)metricsData.clone();
		}

		return new HashMap();
	}

	public void addOtherMetricsData(String key, Object value){
		otherMetricsData.put(key, value);
	}

	public Object getOtherMetricsData(String key){
		return otherMetricsData.get(key);
	}

	public void setMetricsData(HashMap metricsData)
	{
		this.metricsData = (HashMap)metricsData.clone();
	}

}
