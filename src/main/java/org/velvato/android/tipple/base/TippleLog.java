/*
 * Writes user-interaction events as XML-like entries to a numbered file in the log directory.
 * initLogging opens a working file under the first free number, and alertLogging then lets the
 * user enable logging, discard the file, or discard it and close the activity. optStartLog and
 * optStopLog write the root tags, and optStopLog also closes the stream and renames the file to
 * its .log name. optMessage writes an entry only while logging is enabled.
 */
package org.velvato.android.tipple.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;

import java.io.File;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.velvato.android.tipple.R;

public class TippleLog
{
  /**
   * Open stream for the working file; null until initLogging opens one and again after either
   * discard listener runs.
   */
  public PrintStream          TIPLOG       = null;
  protected Activity          activity_ = null;
  protected String            log_directory_;
  /**
   * Set only by the enable button; optMessage writes nothing while it is false.
   */
  protected boolean           logging_enabled_  = false;
  protected File              logging_file_;
  /**
   * Working path plus ".log"; initLogging tests for this name, so only a finished log blocks its
   * number.
   */
  protected String            logging_filename_final_;

  public TippleLog( Activity act, String log_dir )
  {
    activity_      = act;
    log_directory_ = log_dir;
  }

  public void optStartLog()
  {
    if( TIPLOG != null )
      TIPLOG.println( "<Log>" );
  }

  public void optStopLog()
  {
    if( TIPLOG != null )
    {
      TIPLOG.println( "</Log>" );
      TIPLOG.close();
      File logging_file_final = new File( logging_filename_final_ );
      // The rename gives the finished file its .log name, so a later initLogging skips this
      // number.
      logging_file_.renameTo( logging_file_final );
    }
  }

  public void optMessage( String action, String message_line )
  {
    if( logging_enabled_ )
    {
      TIPLOG.println( "  <LogEntry>" );

      // Timestamp data
      long timestamp = System.currentTimeMillis();
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis( timestamp );
      Date date = cal.getTime();
      // Hours, minutes and seconds are not zero-padded, so 9:05:03 is written as 9:5:3.
      int hour = date.getHours();
      int minute = date.getMinutes();
      int seconds = date.getSeconds();
      TIPLOG.println( "    <Timestamp>"+timestamp+"</Timestamp>" );
      TIPLOG.println( "    <Time>"+hour+":"+minute+":"+seconds+"</Time>" );

      // GPS Location Data
      Location loc = TippleLocationListener.lastKnownLocation;
      // The Location elements are left out until a location has been recorded.
      if( loc != null )
      {
        double longitude = loc.getLongitude();
        double latitude  = loc.getLatitude();
        double accuracy  = loc.getAccuracy();
        TIPLOG.println( "    <Longitude>"+longitude+"</Longitude>" );
        TIPLOG.println( "    <Latitude>"+latitude+"</Latitude>" );
        TIPLOG.println( "    <Accuracy>"+accuracy+"</Accuracy>" );
      }

      // Action
      TIPLOG.println( "    <Action>"+action+"</Action>" );
      // optMessage(action) passes an empty string, so its entry has no Message element.
      if( !"".equals( message_line ) )
        TIPLOG.println( "    <Message>"+message_line+"</Message>" );
      TIPLOG.println( "  </LogEntry>" );
    }
  }

  public void optMessage( String action )
  {
    optMessage( action, "" );
  }
  
  // Associated action listener
  DialogInterface.OnClickListener contEnableCallback = new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which)
    {
      // Only place that enables logging; the stream opened by initLogging stays open for
      // optMessage.
      logging_enabled_ = true;
      dialog.cancel();
      // Add in any logging initialisation files and such here
    }
  };

  DialogInterface.OnClickListener contDisableCallback = new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which)
    {
      // Closes and deletes the unfinished file, if initLogging opened one. With TIPLOG null,
      // optStopLog and optStartLog then do nothing.
      if( TIPLOG != null )
        TIPLOG.close();
      if( logging_file_ != null )
        logging_file_.delete();
      logging_file_ = null;
      TIPLOG = null;
      logging_enabled_ = false;
      dialog.cancel();
      // Add in any logging initialisation files and such here
    }
  };

  DialogInterface.OnClickListener stopCallback = new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which)
    {
      // Deletes the working file and drops the stream, then closes the activity.
      if( logging_file_ != null )
        logging_file_.delete();
      logging_file_ = null;
      TIPLOG = null;
      logging_enabled_ = false;
      activity_.finish();
    }
  };

  protected boolean initLogging()
  {
    boolean logfile_ok = false;
    try
    {
      // Tries suffixes 001 to 999; if all 999 .log names exist, the loop ends with logfile_ok
      // still false.
      for( int i = 1; i < 1000; ++i )
      {
        DecimalFormat zeroFill = new DecimalFormat("000");
        String formatted_i  = zeroFill.format(i);
        File potential_log_file = new File( log_directory_,"UserInteract-"+formatted_i+".log");
        if( ! potential_log_file.exists() )
        {
          // For i = 12 this opens UserInteract-012, while the check above looked for
          // UserInteract-012.log; optStopLog later renames it to that name.
          logging_file_ = new File( log_directory_,"UserInteract-"+formatted_i);
          logging_filename_final_ = logging_file_.getAbsolutePath() + ".log";
          TIPLOG = new PrintStream(logging_file_);
          if( TIPLOG != null )
          {
            logfile_ok = true;
            break;
          }
        }
      }
    }
    catch(Exception e)
    {
      // Any failure, such as a file that cannot be created, leaves logfile_ok false, so
      // alertLogging shows the error dialog.
      logging_file_ = null;
      e.printStackTrace();
    }
    return logfile_ok;
  }

  protected void alertLogging( boolean logfile_ok )
  {
    AlertDialog.Builder  confirm_log_alert = new AlertDialog.Builder(activity_);
    // With a file open, the user chooses to enable or discard logging; on failure, the choice is
    // to go on without logging or to close the activity.
    if( logfile_ok )
    {
      confirm_log_alert.setTitle( "Logging Activity" );
      confirm_log_alert.setMessage( "Tipple can log your user interaction.  Do you want this activated?" );
      confirm_log_alert.setPositiveButton( R.string.logging_ok_enable, contEnableCallback );
      confirm_log_alert.setNegativeButton( R.string.logging_ok_disable, contDisableCallback );
    }
    else
    {
      confirm_log_alert.setTitle( "Error" );
      confirm_log_alert.setMessage( "Failed to initialize user activity log file" );
      confirm_log_alert.setPositiveButton( R.string.logging_error_continue, contDisableCallback );
      confirm_log_alert.setNegativeButton( R.string.logging_error_stop, stopCallback );
    }
    confirm_log_alert.show();
  }

}
