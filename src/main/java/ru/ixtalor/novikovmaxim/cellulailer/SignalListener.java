/*
 * Turns each signal strength update into signalAsu and signalDbm on the main activity, choosing
 * the source by the current network type. It also starts one background refresh after the first
 * update.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class SignalListener extends PhoneStateListener 
{
	
	Main_Activity activity;
	
public SignalListener(Context context) {
		super();
		this.activity = (Main_Activity) context;
	}

public void onSignalStrengthsChanged(SignalStrength theSignalStrength)
{
	switch(activity.telephony.getNetworkType())
	{
	// GSM-family types share one formula, dBm = 2 × asu − 113, so asu 20 gives -73.
	case TelephonyManager.NETWORK_TYPE_EDGE: case TelephonyManager.NETWORK_TYPE_GPRS:
		activity.signalAsu = theSignalStrength.getGsmSignalStrength();
		activity.signalDbm = (2*activity.signalAsu) - 113;
		break;
	// For the EVDO and CDMA types, signalAsu is fixed at 99 and dBm comes straight from the
	// platform.
	case TelephonyManager.NETWORK_TYPE_EVDO_0: case TelephonyManager.NETWORK_TYPE_EVDO_A:
	case TelephonyManager.NETWORK_TYPE_EVDO_B:
		activity.signalAsu = 99;
		activity.signalDbm = theSignalStrength.getEvdoDbm();
		break;
	case TelephonyManager.NETWORK_TYPE_HSDPA: case TelephonyManager.NETWORK_TYPE_HSPA:
	case TelephonyManager.NETWORK_TYPE_HSUPA: case TelephonyManager.NETWORK_TYPE_UMTS:
		activity.signalAsu = theSignalStrength.getGsmSignalStrength();
		activity.signalDbm = (2*activity.signalAsu) - 113;
		break;
	case TelephonyManager.NETWORK_TYPE_HSPAP:		
		activity.signalAsu = theSignalStrength.getGsmSignalStrength();
		activity.signalDbm = (2*activity.signalAsu) - 113;
		break;
	case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
		activity.signalAsu = 99;
		activity.signalDbm = theSignalStrength.getCdmaDbm();
		break;
	case TelephonyManager.NETWORK_TYPE_LTE: case TelephonyManager.NETWORK_TYPE_EHRPD:
		try
		{
			// LTE and eHRPD set only reportedAsu, leaving signalAsu and signalDbm at their last
			// values; a short or non-numeric text form gives 99.
			String[] lteValues = theSignalStrength.toString().split(" ");
			// value taken from the text form of SignalStrength
			activity.reportedAsu = Integer.parseInt(lteValues[8]);
		}
		catch(Exception e)
		{
			activity.reportedAsu = 99;
		}
		break;	
	case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		activity.signalAsu = 99;
		activity.signalDbm = -1;
		break;
	default:
		activity.signalAsu = theSignalStrength.getGsmSignalStrength();
		activity.signalDbm = (2*activity.signalAsu) - 113;
	}
	// firstRun is cleared right after, so later updates start no thread.
	if(activity.firstRun) 
		{
			// the first measurement triggers one refresh in the background
			new Thread(new RefreshTask(this)).start();
			activity.firstRun = false;
		}
}
	
}
