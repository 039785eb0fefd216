/*
 * Keeps the device's latest location fix for the error log. startUpdates builds a Criteria from
 * the caller's accuracy, power, interval and distance, picks the best enabled provider, and starts
 * a LocationThread whose looper registers the listener with the LocationManager. The listener
 * stores each non-null fix in the volatile lastLocation, which roundLocation copies and reformats.
 * stopUpdates, also reached through close, quits that thread, and the thread unregisters the
 * listener before its looper stops. startUpdates and roundLocation do nothing unless status is
 * enabled.
 */
package app.errorlog;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

import app.util.TextBuilders;

import java.io.Closeable;
import java.util.Locale;

public class LocationHelper implements Closeable
{
  ///////////////////////////////////////////////////////////////////
  // LISTENER                                                      //
  ///////////////////////////////////////////////////////////////////

  public class LocationUpdateListener implements LocationListener
  {
    public LocationUpdateListener()
    {
    }

    /**
     * This callback runs on the LocationThread looper because the listener is registered from
     * onLooperPrepared. A null fix is ignored, so the previous lastLocation stays.
     */
    @Override
    public synchronized void onLocationChanged(Location location)
    {
      if (location != null) { lastLocation = location; }

      return ;
    }

    @Override
    public void onProviderDisabled(String p)
    {
    }

    @Override
    public void onProviderEnabled(String p)
    {
    }

    @Override
    public void onStatusChanged(String p, int status, Bundle extras)
    {
    }
  }

  ///////////////////////////////////////////////////////////////////
  // LOCATION THREAD                                               //
  ///////////////////////////////////////////////////////////////////

  public class LocationThread extends HandlerThread
  {
    public LocationThread(String name)
    {
      super(name);
    }

    /**
     * This runs on the new thread once its Looper exists, so requestLocationUpdates, called
     * without a Looper argument, delivers callbacks here. provider, minTime and minDistance are
     * set by startUpdates before thread.start(), so this thread sees them.
     */
    @Override
    public void onLooperPrepared()
    {
      try
      {
        if (logger != null)
        {
          logger.log('D',"Starting a separate thread to listen for location updates...");
        }
        if (locationManager != null && provider != null && !provider.isEmpty() && listener != null)
        {
          locationManager.requestLocationUpdates(
            provider,
            LocationHelper.this.minTime,
            LocationHelper.this.minDistance,
            listener
          );
        }
      }
      catch (Exception ex)
      {
        if (logger != null)
        {
          logger.log(ex,'E',"Location update thread thrown exception");
        }
      }
      return ;
    }

    /**
     * The listener is removed before the looper stops, so the manager never keeps a listener whose
     * looper is gone. This runs on the thread that calls stopUpdates.
     */
    @Override
    public boolean quit()
    {
      try
      {
        if (locationManager != null && listener != null)
        {
          locationManager.removeUpdates(listener);
        }
      }
      catch (Exception ex)
      {
        if (logger != null)
        {
          logger.log(ex,'E',"Exception thrown while quitting update location thread");
        }
      }
      return super.quit();
    }
  }

  ///////////////////////////////////////////////////////////////////
  // CONSTRUCTER                                                   //
  ///////////////////////////////////////////////////////////////////

  public LocationHelper(Context context, AppLogger config)
  {
    this.listener = new LocationUpdateListener();
    this.context = context;
    this.config = config;
    this.logger = config.logger;
    this.status = config.status;
    return ;
  }

  ///////////////////////////////////////////////////////////////////
  // METHODS                                                       //
  ///////////////////////////////////////////////////////////////////

  public boolean startUpdates(int accuracy, int powerReq, long interval, float distance)
  {
    // Cleared first so that every early return or caught exception below reports false.
    hasProvider = false;

    if (status != null && status.isEnabled())
    {
      try
      {
        // Stopping first means a repeated start never leaves an earlier thread registered
        // alongside the new one.
        stopUpdates();

        // Get the location manager
        if (locationManager == null) {
          locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
          return hasProvider;
        }
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setAccuracy(accuracy);
        criteria.setPowerRequirement(powerReq);
        // These are kept in fields because LocationThread reads them later, on its own thread.
        minTime = interval;
        minDistance = distance;
        // With enabledOnly set to true, only enabled providers are considered, and the result may
        // be null.
        provider = locationManager.getBestProvider(criteria, true);

        // no suitable location provider available
        if (provider == null || provider.isEmpty()) {
          return false;
        }
        hasProvider = true;

        // let's start the thread
        thread = new LocationThread("AppLocationUpdatesThread");
        thread.start();
        // Seeds lastLocation so roundLocation has a fix before the first update arrives. The value
        // may be null.
        lastLocation = locationManager.getLastKnownLocation(provider);
        updating = true;
      }
      catch (Exception ex)
      {
        // If an exception occurs after hasProvider is set, updating stays false and the method
        // still returns false.
        if (logger != null)
        {
          logger.log(ex,'E',"Exception thrown while executing startUpdate location");
        }
      }
      catch (Error err)
      {
        if (logger != null)
        {
          logger.log(err,'E',TextBuilders.newBuilder("").append(err.getMessage()).toString());
        }
      }
    }

    // True only when a provider was found and the thread started and seeding finished without
    // throwing.
    return hasProvider && updating;
  }

  public void stopUpdates()
  {
    // Cleared even when no thread exists, so the flag never stays true after a stop.
    updating = false;
    if (thread != null)
    {
      thread.quit();
      thread = null;
    }
    return ;
  }

  @Override
  public void close()
  {
    this.stopUpdates();
    return ;
  }

  /**
   * Works on a copy, so lastLocation itself is never altered. Each precision range picks a format
   * string; for example, 500 takes the 100 to 999 branch. A value below 1, such as 0 or a negative
   * number, is logged and keeps the initial string. Returns null when status is disabled or there
   * is no fix.
   */
  public Location roundLocation(long precision)
  {
    Location location = null;

    if (status != null && status.isEnabled())
    {
      if (lastLocation != null)
      {
        location = new Location(lastLocation);
      }
      if (location != null)
      {
        String fstr = "";
        if (precision >= 100000)
        {
          fstr = "";
        }
        else if (precision >= 10000 && precision < 100000)
        {
          fstr = "";
        }
        else if (precision >= 1000 && precision < 10000)
        {
          fstr = "";
        }
        else if (precision >= 100 && precision < 1000)
        {
          fstr = "";
        }
        else if (precision >= 10 && precision < 100)
        {
          fstr = "";
        }
        else if (precision >= 1 && precision < 10)
        {
          fstr = "";
        }
        else
        {
          // ERROR
          if (logger != null)
          {
            logger.log('E',"Invalid precision(%s) for latitude/longitude. Using default",precision);
          }
        }
        // Locale.US keeps the decimal separator a period, which Double.parseDouble needs; a comma
        // separator would throw NumberFormatException.
        location.setLatitude(Double.parseDouble(String.format(Locale.US,fstr,location.getLatitude())));
        location.setLongitude(Double.parseDouble(String.format(Locale.US,fstr,location.getLongitude())));
      }
      else
      {
        if (logger != null)
        {
          logger.log('E',"There is no location object holding latitude/longitude");
        }
      }
    }

    return location;
  }

  ///////////////////////////////////////////////////////////////////
  // ATTRIBUTES                                                    //
  ///////////////////////////////////////////////////////////////////

  public LocationUpdateListener listener = null;
  /**
   * Written on the listener thread and read by callers on other threads, hence volatile.
   */
  public volatile Location lastLocation = null;
  public AppLogger config = null;
  public Logger2 logger = null;
  public ThumbnailFetchRequest status = null;
  public Context context = null;
  public LocationHelper.LocationThread thread = null;
  public LocationManager locationManager = null;
  public Criteria criteria = new Criteria();
  /**
   * Starts empty rather than null, and LocationThread skips registration while it is empty.
   */
  public String provider = "";
  public long minTime;
  public float minDistance;
  public boolean hasProvider = false;
  public boolean updating = false;

} // end-of-class
