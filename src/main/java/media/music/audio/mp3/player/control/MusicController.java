package media.music.audio.mp3.player.control;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import media.music.audio.mp3.player.R;
import media.music.audio.mp3.player.services.AudioService;

/**
 * Static entry points that turn play, pause, next and previous requests into messages for
 * AudioService through the handlers held in PlaybackState.
 */
public class MusicController
{


    /**Plays Current Song
     * @param context
     */
    public static void play(Context context)
    {
        AppData.logDebug("MusicController.PlayControl Called");

        sendMessage(context.getResources().getString(R.string.play),context);
    }

    /**Pause Current Song
     * @param context
     */
    public static void pause(Context context)
    {
        AppData.logDebug("MusicController.PauseControl Called");

        sendMessage(context.getResources().getString(R.string.pause),context);

    }


    /**Advance to the next song in the Playlist
     * @param context
     */
    public static void next(Context context)
    {
        AppData.logDebug("MusicController.nextControl Called");

        boolean serviceRunning=AppData.isServiceRunning(AudioService.class.getName(),context);

        // Cleared before any other step, so a manual skip always turns auto play off, even when
        // the service first has to be started.
        PlaybackState.autoPlay=false;


        //start the service first if it is not running
        if(!serviceRunning)
        {
            // When the service is not running yet, the index steps on here and the service, once
            // started, plays the song at that index.
            PlaybackState.currentIndex=PlaybackState.currentIndex<PlaybackState.songs.size()-1 ? PlaybackState.currentIndex+1 : 0;
            context.startService(new Intent(context,AudioService.class));

            return;
        }

        AppData.logDebug("SongList Size : "+PlaybackState.songs.size());
        AppData.logDebug("Current Song Number : "+PlaybackState.currentIndex);

        AppData.logDebug("sendMessage.Service Running : "+serviceRunning);

        if(serviceRunning)
        {
            if(PlaybackState.handler==null)
            {
                return;

            }

            // With an empty list there is nothing to step to, so the index is not touched.
            if(PlaybackState.songs.size()>0 )
            {
                //you can go forward
                if ( PlaybackState.currentIndex<PlaybackState.songs.size()-1)
                {

                    // The index is changed before the message is sent, so the handler reads the
                    // new position from PlaybackState.currentIndex. The message itself carries no
                    // song data.
                    PlaybackState.currentIndex=PlaybackState.currentIndex+1;

                    Message msg=PlaybackState.handler.obtainMessage();
                    if(msg!=null)
                    {
                        PlaybackState.handler.sendMessage(msg);
                    }
                    else
                    {
                        //start service
                        context.startService(new Intent(context,AudioService.class));

                    }

                }
                else //this is the last song in the playlist
                {
                    //advance to the first song in the playlist
                    PlaybackState.currentIndex=0;

                    Message msg=PlaybackState.handler.obtainMessage();
                    if(msg!=null)
                    {
                        PlaybackState.handler.sendMessage(msg);

                    }
                    else
                    {
                        //start service
                        context.startService(new Intent(context,AudioService.class));

                    }
                }//end if last song
            }//end if list size 0

        }//end if service running


    }//end next

    /**Return to Previous Song in the Playlist
     * @param context
     */
    public static void previous(Context context)
    {
        AppData.logDebug("MusicController.previousControl Called");

        boolean serviceRunning=AppData.isServiceRunning(AudioService.class.getName(),context);

            AppData.logDebug("SongList Size : "+PlaybackState.songs.size());
            AppData.logDebug("Current Song Number : "+PlaybackState.currentIndex);
            AppData.logDebug("sendMessage.Service Running : "+serviceRunning);


        // Cleared on every manual step back, the same as in next.
        PlaybackState.autoPlay=false;

            //start the service first if it is not running
            if(!serviceRunning)
            {
                // Steps the index back and starts the service, the same way next does.
                PlaybackState.currentIndex=PlaybackState.currentIndex>0 ? PlaybackState.currentIndex-1 : PlaybackState.songs.size()-1;
                context.startService(new Intent(context,AudioService.class));

                return;

            }


            if(serviceRunning)
            {
                if(PlaybackState.handler==null)
                {
                    return;

                }

                if(PlaybackState.songs.size()>0 )
                {


                    //you can go back
                    if(PlaybackState.currentIndex>0)
                    {
                        // Updated before sending, because the handler reads songIndex rather than
                        // the message contents.
                        PlaybackState.currentIndex=PlaybackState.currentIndex-1;

                        Message msg=PlaybackState.handler.obtainMessage();
                        if(msg!=null)
                        {
                            PlaybackState.handler.sendMessage(msg);
                        }
                        else
                        {
                            //start service
                            context.startService(new Intent(context,AudioService.class));

                        }

                    }
                    else //this is the first song in the playlist
                    {
                        //go to end of the playlist
                        PlaybackState.currentIndex=PlaybackState.songs.size()-1;

                        Message msg=PlaybackState.handler.obtainMessage();
                        if(msg!=null)
                        {
                            PlaybackState.handler.sendMessage(msg);
                        }
                        else
                        {
                            //restart service
                            Intent i=new Intent(context,AudioService.class);

                            // Only this branch stops the service before starting it again. The
                            // other branches only call startService.
                            context.stopService(i);

                            context.startService(i);

                        }
                    }//end if
                }//end if
            }//end if service running



    }//end previous

    
    //send message to service- If null sends start service
    private static void sendMessage(String message,Context context)
    {
        AppData.logDebug("MusicController.sendMessage Called : "+message);
        AppData.logDebug("Current Song Number : "+PlaybackState.currentIndex);
        AppData.logDebug("sendMessage.Service Running : "+AppData.isServiceRunning(AudioService.class.getName(),context));

        if(PlaybackState.controlHandler==null)
        {
            return;
        }

        if(message!=null)
        {
            try
            {
                // What = 0, and the command text is the obj payload.
                Message msg = PlaybackState.controlHandler.obtainMessage(0, message);

                PlaybackState.controlHandler.sendMessage(msg);
            }
            catch(Exception e)
            {
                // A failure to build or send the message is only logged and does not reach the
                // caller.
                AppData.logDebug("MusicController.PlayControl.Exception : " + e.getMessage());
            }

        }
        else
        {
            //start service. This will play current song in the playlist
            context.startService(new Intent(context, AudioService.class));
        }

    }

    
}//end MusicController
