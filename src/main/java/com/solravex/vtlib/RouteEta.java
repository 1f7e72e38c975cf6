package com.solravex.vtlib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import com.solravex.common.stats.DurationAccumulator;

/**
 * Estimates when a vehicle reaches the selected stop, using per-stop averages taken from past
 * trips in the route report.
 */
public class RouteEta
{
    private String vehicleId;

    private String routeType;

    private String selectedStopId;

    private int selectedIndex = -1;

    private ArrayList<String> stopIds  = new ArrayList<String>();

    private HashMap<String, Integer> stopIndexes = new HashMap<String, Integer>();

    private HashMap<String, Long> dwellTimes = new HashMap<String, Long>();

    private HashMap<String, Long> travelTimes = new HashMap<String, Long>();

    private long firstStopExitMillis = 0;

    private HashMap<String, ArrivalInfo> stopTimings  = new HashMap<String, ArrivalInfo>();

    /**
     * For each stop after the first, this averages two values over all trips. travelTimes holds
     * the travel time from the previous stop's exit to this stop's entry. dwellTimes holds the
     * dwell time at the stop (exit minus entry), but not for the last stop. firstStopExitMillis is
     * the average exit time from the first stop.
     */
    private void computeSchedule(HashMap<Integer, JSONObject> dayStops)
    {
        DurationAccumulator firstStopExitSum = new DurationAccumulator();
        DurationAccumulator travelSum = new DurationAccumulator();
        DurationAccumulator dwellSum = new DurationAccumulator();

        // With fewer than two stops there are no pairs to measure.
        if(stopIds.size() < 2) return;

        // A trip missing either stop of the pair throws below and is skipped for that pair only.
        for(int stopCount = 1; stopCount < stopIds.size(); stopCount++)
        {
            travelSum.reset();
            dwellSum.reset();


            String currentStopId = stopIds.get(stopCount);
            String previousStopId = stopIds.get(stopCount - 1);

            for(Map.Entry<Integer, JSONObject> trips : dayStops.entrySet())
            {
                JSONObject stops = trips.getValue();
                try
                {
                    JSONObject currentStopData = stops.getJSONObject(currentStopId);
                    JSONObject previousStopData = stops.getJSONObject(previousStopId);
                    // COLLECT EXIT TIME (MINUTE OF DAY) AT THE FIRST STOP


                    if(stopCount == 1)
                    {
                        if(previousStopData.has("ext"))
                        {
                            Calendar cal = Calendar.getInstance();
                            long exitTime = previousStopData.getLong("ext");

                            cal.setTimeInMillis(exitTime);
                            // Example: an exit at 07:45 gives 7 * 60 + 45 = 465.
                            int minuteOfDay = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
                            firstStopExitSum.add(minuteOfDay);
                        }

                    }

                    // CALCULATE TIME FROM LEAVING THE PREVIOUS STOP TO REACHING THIS STOP
                    if(currentStopData.has("ent"))
                    {
                        if(previousStopData.has("ext"))
                        {
                            // A travel time that is zero or negative counts as 3 minutes, so it
                            // still adds to the average.
                            long diffMillis = currentStopData.getLong("ent") - previousStopData.getLong("ext");
                            if(diffMillis > 0)
                                travelSum.add(diffMillis);
                            else
                                travelSum.add(1000 * 60 * 3);
                        }
                    }

                    // CALCULATE TIME SPENT AT THIS STOP.

                    if(stopCount < stopIds.size() - 1)
                    {
                        // A dwell time that is zero or negative counts as 2 minutes.
                        if(currentStopData.has("ext") && currentStopData.has("ent"))
                        {
                            long diffMillis =  currentStopData.getLong("ext") - currentStopData.getLong("ent");
                            if(diffMillis > 0)
                                dwellSum.add(diffMillis);
                            else
                                dwellSum.add(2 * 1000 * 60);
                        }
                    }

                }
                catch(JSONException je)
                {
                    je.printStackTrace();
                }
            }

            if(travelSum.getCount() > 0)
            {
                travelTimes.put(currentStopId, travelSum.getAverage());
            }

            if(stopCount < stopIds.size() - 1)
            {
                if(dwellSum.getCount() > 0)
                {
                    dwellTimes.put(currentStopId, dwellSum.getAverage());
                }
            }
        }

        // The average is a minute of day. For example, 465 becomes 07:45 today in the default time
        // zone, with seconds taken from the current time.
        if(firstStopExitSum.getCount() > 0)
        {
            long exitMinuteOfDay = firstStopExitSum.getAverage();

            Calendar cal2 = Calendar.getInstance();
            cal2.set(Calendar.HOUR_OF_DAY, (int)(exitMinuteOfDay / 60));
            cal2.set(Calendar.MINUTE, (int)(exitMinuteOfDay % 60));
            firstStopExitMillis = cal2.getTimeInMillis();
        }

    }

    /**
     * ETA = fromTime + dwell at the from-stop (only when eventType == 1) + dwell and travel for
     * each stop in between + travel into the selected stop. Missing dwells count 2 min. The first
     * stop never has a stored dwell. Example with stops A,B,C, from A, selected C and eventType 1:
     * T + 2 (A) + 1 (dwell B) + 5 (to B) + 6 (to C) = T + 14 min.
     */
    private void estimateFromStop(ArrivalInfo stopInfo, EtaCallback callback)
    {
        String fromStopId = stopInfo.stopId;
        int eventType = stopInfo.eventType;
        long fromTime = stopInfo.time;

        // -1 means no stop is selected or the selected stop is not on the route. The callback is
        // then never called.
        if(selectedIndex == -1) return;

        // The from-stop must be on the route; an event at a stop of another route gives no ETA.
        if(!stopIndexes.containsKey(fromStopId)) return;
        int fromIndex = stopIndexes.get(fromStopId);

        // RETURN IF THE DESIRED STOP HAS AREADY PASSED
        if (fromIndex >= selectedIndex ) return;

        long eta = fromTime;

        if(eventType == 1)
        {
            if(dwellTimes.containsKey(fromStopId))
            {
                eta += dwellTimes.get(fromStopId);
            }
            else
            {
                eta += (2 *  1000 * 60);
            }
        }

        for(int stopCount = fromIndex + 1; stopCount < selectedIndex; stopCount++)
        {
            String stopId = stopIds.get(stopCount);
            if(dwellTimes.containsKey(stopId))
            {
                eta += dwellTimes.get(stopId);
            }
            else
            {
                eta += (2 *  1000 * 60);
            }

            if(travelTimes.containsKey(stopId))
            {
                eta += travelTimes.get(stopId);
            }

        }

        // ADD TRAVEL TIME IF ANY

        if(travelTimes.containsKey(selectedStopId))
        {
            // Travel time into the selected stop itself. The selected stop's own dwell is not
            // added.
            eta += travelTimes.get(selectedStopId);
        }

        callback.onEta(vehicleId, fromStopId, eta);

    }

	/**
	 * Estimates the vehicle's arrival at the selected stop from the timing
	 * stored for the route, loading the route report first if needed.
	 */
    public void estimate(final EtaCallback callback)
    {
        // Loads the report only while no averages exist, then estimates from the timing stored by
        // estimateWithTiming. After loading, it estimates only when every stop after the first has
        // a travel average and the first-stop time is known. A failed load never calls back.
        if(dwellTimes.size() == 0 || travelTimes.size() == 0)
        {
            VTLib.getSolraVex().loadReport(vehicleId, routeType, new SolraVexCallback()
            {
                @Override
                public void onFailed(String message)
                {

                }

                @Override
                public void onReportLoaded(String id, String type, HashMap<Integer, JSONObject> dayStops)
                {
                	computeSchedule(dayStops);                    
                    
                    // stopIds.size() - 1 entries means every stop after the first got a travel
                    // average.
                    if(travelTimes.size() == stopIds.size() -1 && firstStopExitMillis > 0)
                    {
                        if(stopTimings.containsKey(vehicleId))
                        {
                        	final ArrivalInfo stopInfo = stopTimings.get(vehicleId);
                            estimateFromStop(stopInfo, callback);
                        }

                    }
                }
            });
        }
        else
        {
            if(stopTimings.containsKey(vehicleId))
            {
            	final ArrivalInfo stopInfo = stopTimings.get(vehicleId);
                estimateFromStop(stopInfo, callback);
            }
        }


    }

	/**
	 * Stores the given timing for the route and estimates the arrival from it.
	 */
    public void estimateWithTiming(final ArrivalInfo stopInfo, final EtaCallback callback)
    {
        // Only the latest timing per route is kept. estimate() reuses it later.
        stopTimings.put(vehicleId, stopInfo);

        if(dwellTimes.size() == 0 || travelTimes.size() == 0)
        {
            VTLib.getSolraVex().loadReport(vehicleId, routeType, new SolraVexCallback() 
            {
                @Override
                public void onFailed(String message)
                {

                }

                @Override
                public void onReportLoaded(String id, String type, HashMap<Integer, JSONObject> dayStops)
                {
                	computeSchedule(dayStops);                    
                    
                    // Unlike estimate(), this path does not require a first-stop time.
                    if(travelTimes.size() == stopIds.size() -1)
                    	estimateFromStop(stopInfo, callback);
                }
            });
        }
        else
        {
        	estimateFromStop(stopInfo, callback);
        }

    }

	/**
	 * The stop whose arrival time is estimated.
	 */
    public void setStopId(String stopId)
    {
        // Call this before setRoute. selectedIndex is computed only in setRoute.
        selectedStopId = stopId;
    }

	/**
	 * @param stopIds - the ordered list of stop ids of the route
	 */
    public void setRoute(String vehicleId, String routeType, ArrayList<String> stopIds)
    {
        // A copy of the list is kept (the caller refills its list for each route it draws). If an
        // id appears twice, its later index is the one recorded. The averages belong to one
        // vehicle, type and list of stops: another one loads its own report.
        if(!Objects.equals(vehicleId, this.vehicleId) || !Objects.equals(routeType, this.routeType) || !stopIds.equals(this.stopIds))
        {
            dwellTimes.clear();
            travelTimes.clear();
            firstStopExitMillis = 0;
        }
        this.vehicleId = vehicleId;
        this.routeType = routeType;
        this.stopIds = new ArrayList<String>(stopIds);
        this.stopIndexes.clear();

        for(int i = 0; i < this.stopIds.size(); i++)
        {
            stopIndexes.put(this.stopIds.get(i), i);
        }

        selectedIndex = stopIndexes.containsKey(selectedStopId) ? stopIndexes.get(selectedStopId) : -1;
    }

}
