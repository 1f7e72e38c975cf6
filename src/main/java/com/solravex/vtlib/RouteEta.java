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
    private String routeId;

    private String serviceDate;

    private String selectedStopId;

    private int selectedIndex = -1;

    private ArrayList<String> stopIds  = new ArrayList<String>();

    private HashMap<String, Integer> stopIndexes = new HashMap<String, Integer>();

    private HashMap<String, Long> segmentDurations = new HashMap<String, Long>();

    private HashMap<String, Long> stopWaits = new HashMap<String, Long>();

    private long arrivalMillis = 0;

    private HashMap<String, ArrivalInfo> stopTimings  = new HashMap<String, ArrivalInfo>();

    /**
     * For each stop after the first, this averages two values over all trips. stopWaits holds the
     * travel time from the previous stop's exit to this stop's entry. segmentDurations holds the
     * dwell time at the stop (exit minus entry), but not for the last stop. arrivalMillis is the
     * average exit time from the first stop.
     */
    private void computeSchedule(HashMap<Integer, JSONObject> solravexData)
    {
        DurationAccumulator arrivalSum = new DurationAccumulator();
        DurationAccumulator waitSum = new DurationAccumulator();
        DurationAccumulator segmentSum = new DurationAccumulator();

        // With fewer than two stops there are no pairs to measure.
        if(stopIds.size() < 2) return;

        // A trip missing either stop of the pair throws below and is skipped for that pair only.
        for(int stopCount = 1; stopCount < stopIds.size(); stopCount++)
        {
            waitSum.reset();
            segmentSum.reset();


            String currentStopId = stopIds.get(stopCount);
            String previousStopId = stopIds.get(stopCount - 1);

            for(Map.Entry<Integer, JSONObject> trips : solravexData.entrySet())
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
                            long arrivalTime = previousStopData.getLong("ext");

                            cal.setTimeInMillis(arrivalTime);
                            // Example: an exit at 07:45 gives 7 * 60 + 45 = 465.
                            int minuteOfDay = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
                            arrivalSum.add(minuteOfDay);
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
                                waitSum.add(diffMillis);
                            else
                                waitSum.add(1000 * 60 * 3);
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
                                segmentSum.add(diffMillis);
                            else
                                segmentSum.add(2 * 1000 * 60);
                        }
                    }

                }
                catch(JSONException je)
                {
                    je.printStackTrace();
                }
            }

            if(waitSum.getCount() > 0)
            {
                stopWaits.put(currentStopId, waitSum.getAverage());
            }

            if(stopCount < stopIds.size() - 1)
            {
                if(segmentSum.getCount() > 0)
                {
                    segmentDurations.put(currentStopId, segmentSum.getAverage());
                }
            }
        }

        // The average is a minute of day, not millis. For example, 465 becomes 07:45 today in the
        // default time zone, with seconds taken from the current time.
        if(arrivalSum.getCount() > 0)
        {
            long arrivalTimeMillis = arrivalSum.getAverage();

            Calendar cal2 = Calendar.getInstance();
            cal2.set(Calendar.HOUR_OF_DAY, (int)(arrivalTimeMillis / 60));
            cal2.set(Calendar.MINUTE, (int)(arrivalTimeMillis % 60));
            arrivalMillis = cal2.getTimeInMillis();
        }

    }

    /**
     * ETA = fromTime + dwell at the from-stop (only when fil == 1) + dwell and travel for each
     * stop in between + travel into the selected stop. Missing dwells count 2 min. The first stop
     * never has a stored dwell. Example with stops A,B,C, from A, selected C and fil 1: T + 2 (A)
     * + 1 (dwell B) + 5 (to B) + 6 (to C) = T + 14 min.
     */
    private void estimateFromStop(ArrivalInfo stopInfo, EtaCallback callback)
    {
        String fromStopId = stopInfo.stopId;
        int fil = stopInfo.fil;
        long fromTime = stopInfo.time;

        String routeId = this.routeId;

        // -1 means no stop is selected or the selected stop is not on the route. The callback is
        // then never called.
        if(selectedIndex == -1) return;

        // The from-stop must be on the route; an event at a stop of another route gives no ETA.
        if(!stopIndexes.containsKey(fromStopId)) return;
        int fromIndex = stopIndexes.get(fromStopId);

        // RETURN IF THE DESIRED STOP HAS AREADY PASSED
        if (fromIndex >= selectedIndex ) return;

        long eta = fromTime;

        if(fil == 1)
        {
            if(segmentDurations.containsKey(fromStopId))
            {
                eta += segmentDurations.get(fromStopId);
            }
            else
            {
                eta += (2 *  1000 * 60);
            }
        }

        for(int stopCount = fromIndex + 1; stopCount < selectedIndex; stopCount++)
        {
            String stopId = stopIds.get(stopCount);
            if(segmentDurations.containsKey(stopId))
            {
                eta += segmentDurations.get(stopId);
            }
            else
            {
                eta += (2 *  1000 * 60);
            }

            if(stopWaits.containsKey(stopId))
            {
                eta += stopWaits.get(stopId);
            }

        }

        // ADD WAIT TIME IF ANY

        if(stopWaits.containsKey(selectedStopId))
        {
            // Travel time into the selected stop itself. The selected stop's own dwell is not
            // added.
            eta += stopWaits.get(selectedStopId);
        }

        callback.onEta(routeId, fromStopId, eta);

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
        if(segmentDurations.size() == 0 || stopWaits.size() == 0)
        {
            VTLib.getSolraVex().loadReport(routeId, serviceDate, new SolraVexCallback()
            {
                @Override
                public void onFailed(String routeId)
                {

                }

                @Override
                public void onReportLoaded(String routeId, String date, HashMap<Integer, JSONObject> stopTimer)
                {
                	computeSchedule(stopTimer);                    
                    
                    // stopIds.size() - 1 entries means every stop after the first got a travel
                    // average.
                    if(stopWaits.size() == stopIds.size() -1 && arrivalMillis > 0)
                    {
                        if(stopTimings.containsKey(RouteEta.this.routeId))
                        {
                        	final ArrivalInfo stopInfo = stopTimings.get(RouteEta.this.routeId);
                            estimateFromStop(stopInfo, callback);
                        }

                    }
                }
            });
        }
        else
        {
            if(stopTimings.containsKey(routeId))
            {
            	final ArrivalInfo stopInfo = stopTimings.get(routeId);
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
        stopTimings.put(routeId, stopInfo);

        if(segmentDurations.size() == 0 || stopWaits.size() == 0)
        {
            VTLib.getSolraVex().loadReport(routeId, serviceDate, new SolraVexCallback() 
            {
                @Override
                public void onFailed(String routeId)
                {

                }

                @Override
                public void onReportLoaded(String routeId, String date, HashMap<Integer, JSONObject> stopTimer)
                {
                	computeSchedule(stopTimer);                    
                    
                    // Unlike estimate(), this path does not require a first-stop time.
                    if(stopWaits.size() == stopIds.size() -1)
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
    public void setRoute(String routeId, String serviceDate, ArrayList<String> stopIds)
    {
        // A copy of the list is kept (the caller refills its list for each route it draws). If an
        // id appears twice, its later index is the one recorded. The averages belong to one route,
        // type and list of stops: another one loads its own report.
        if(!Objects.equals(routeId, this.routeId) || !Objects.equals(serviceDate, this.serviceDate) || !stopIds.equals(this.stopIds))
        {
            segmentDurations.clear();
            stopWaits.clear();
            arrivalMillis = 0;
        }
        this.routeId = routeId;
        this.serviceDate = serviceDate;
        this.stopIds = new ArrayList<String>(stopIds);
        this.stopIndexes.clear();

        for(int i = 0; i < this.stopIds.size(); i++)
        {
            stopIndexes.put(this.stopIds.get(i), i);
        }

        selectedIndex = stopIndexes.containsKey(selectedStopId) ? stopIndexes.get(selectedStopId) : -1;
    }

}
