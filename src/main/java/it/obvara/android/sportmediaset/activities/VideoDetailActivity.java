/*
 * Plays one video at full screen width with a 16:9 height, optionally preceded by a pre-roll ad
 * described by a VMAP XML document. onCreate checks connectivity and either shows a dialog that
 * closes the activity or sets up the VideoView, restores saved state, sends analytics and then
 * replays the saved stream or downloads the pre-roll descriptor through the shared DownloadManager
 * singleton. The download callbacks parse the ad's media file, click link and "complete" tracking
 * URL, set _currentStream and call playVideoUrl; onPrepared seeks and starts, and onCompletion
 * moves from the ad to the main video or finishes. _currentStream, _seekPosition and _pause carry
 * playback state across recreation through the saved-instance bundle.
 */
package it.obvara.android.sportmediaset.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;

import it.obvara.android.sportmediaset.RTIAnalyticsBuilder;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.dialogs.MessageDialogFragment;
import it.obvara.android.sportmediaset.utils.Cache;
import it.obvara.android.sportmediaset.utils.StringTools;
import it.obvara.android.sportmediaset.utils.XmlTools;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.StringResponseHandler;
import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.io.StringReader;
import java.util.Random;

import org.w3c.dom.Document;

/**
 * The activity is itself the player and download listener: it registers with DownloadManager right
 * before each download and removes itself when that request finishes or fails.
 */
public class VideoDetailActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener, ActionBar.OnNavigationListener, MediaPlayer.OnPreparedListener, DownloadManagerListener {
	
	// external params
	public static final String PARAM_URL_VIDEO = "urlVideo";
	public static final String PARAM_TITOLO = "titolo";
	public static final String PARAM_URL_WEB = "url_web";
	public static final String PARAM_NOME_SEZIONE = "nome_sezione";
	public static final String PARAM_NOME_SOTTOSEZIONE = "nome_sottosezione";
	/**
	 * The value "wifi", in any letter case, limits playback to Wi-Fi; a missing extra or any other
	 * value also allows mobile data.
	 */
	public static final String PARAM_CONNECTION = "connection";
	/**
	 * These two are not intent keys here but the only two values _currentStream takes, and they
	 * decide which path playVideoUrl loads.
	 */
	public static final String EXTRA_PREROLL = "url_preroll";
	public static final String EXTRA_VIDEO = "url_video";
	
	// saved instance
	private static final String SAVEDINSTANCE_SEEKPOSITION = "_seek_position";
	/**
	 * Each key is written in onSaveInstanceState and read back both in onCreate and in
	 * onRestoreInstanceState.
	 */
	private static final String SAVEDINSTANCE_CURRENT_STREAM = "_currentStream";
	private static final String SAVEDINSTANCE_VIDEO_URL = "_videoUrl";
	private static final String SAVEDINSTANCE_PREROLL_MEDIA_FILE = "_preroll_media_file";
	private static final String SAVEDINSTANCE_PREROLL_CLICK_LINK = "_prerollClickLink";
	private static final String SAVEDINSTANCE_PAUSE = "_pause";
	
	// download manager tag
	private static final String DL_TAG_VIDEO_PRE_ROLL = "video pre roll";
	/**
	 * Tags given to DownloadManager.download and compared in every callback to tell the pre-roll
	 * request from the completion ping.
	 */
	private static final String DL_TAG_EVENT_ON_COMPLETE = "event on complete";

	// UI object
	private VideoView _videoView = null;
	/**
	 * Attached only while the main video plays; the pre-roll runs with no controls.
	 */
	private MediaController _mediaController = null;
	
	// dati video
	private int _seekPosition = 0;
	/**
	 * Both come from the VMAP descriptor; the click link is opened when the pre-roll is touched.
	 */
	private String _prerollMediaFile = null;
	private String _prerollClickLink = null;
	/**
	 * Not saved in the bundle, so after recreation it stays null unless the descriptor is
	 * downloaded again, and finishing the pre-roll then pings nothing.
	 */
	private String _eventUrlOnComplete = null;
	private String _videoUrl = null;
	/**
	 * Null until the pre-roll download resolves or a saved value is restored; playVideoUrl and
	 * onCompletion call equals on it.
	 */
	private String _currentStream = null;
	/**
	 * True when the video was not playing at onPause, so onPrepared leaves it paused at the
	 * restored position.
	 */
	private boolean _pause = false;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		// onCreate classe base
		super.onCreate(savedInstanceState);
		
		// associa layout
		setContentView(R.layout.video_detail_activity);
		setTheme(R.style.Finelco);
		
		// recupero dati di inizializzazione da bundle				        
		String connection = null;
		
		try {
			// leggo i parametri
			
			if(getIntent().hasExtra(PARAM_CONNECTION)){
				connection = getIntent().getExtras().getString(PARAM_CONNECTION);
			}
			Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " connection: " + connection);
			
			String titolo = "";
			if(getIntent().hasExtra(PARAM_TITOLO)){
				titolo = getIntent().getExtras().getString(PARAM_TITOLO);
			}
			Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " titolo: " + titolo);
			
			String nome_sezione = "";
			if(getIntent().hasExtra(PARAM_NOME_SEZIONE)){
				nome_sezione = getIntent().getExtras().getString(PARAM_NOME_SEZIONE);
			}
			Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " nome_sezione: " + nome_sezione);
			
			String nome_sottosezione = "";
			if(getIntent().hasExtra(PARAM_NOME_SOTTOSEZIONE)){
				nome_sottosezione = getIntent().getExtras().getString(PARAM_NOME_SOTTOSEZIONE);
			}
			Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " nome_sottosezione: " + nome_sottosezione);
			
			// verifico connessione
			ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo is checked for null before isConnectedOrConnecting is called on it.
			boolean isWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
					&& connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			boolean is3g = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
					&& connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			
			// se video solo wifi senza wifi, oppure nessuna connessione
			if((connection != null && connection.equalsIgnoreCase("wifi") && !isWifi) || (!is3g && !isWifi)){
				
				// avviso
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						String video_wifi_error = SportmediasetApp.getInstance().getConfiguration().getString("video_wifi_error");
						MessageDialogFragment messageDialogFragment = new MessageDialogFragment("Attenzione", 
								video_wifi_error, 
								MessageDialogFragment.MessageDialogButtons.Ok,  
								new MessageDialogFragment.MessageDialogListener(){
							
							@Override
							public void onPositiveButtonClick() {}

							@Override
							public void onNegativeButtonClick() {}

							@Override
							public void onDismiss(boolean doNotShowAgain) {
								// Closing the dialog in any way ends the activity, so nothing is
								// ever played in this branch.
								VideoDetailActivity.this.finish();
							}
						});
						FragmentManager fm = VideoDetailActivity.this.getSupportFragmentManager();
						messageDialogFragment.show(fm, "messageDialogFragment");
					}
				});
			}
			// altrimenti procedo
			else{
			
				// Registering this activity for prepare and completion events lets onPrepared and
				// onCompletion drive the ad-then-video sequence.
				_videoView = (VideoView)findViewById(R.id.videoView);
				_videoView.setKeepScreenOn(true);
				_videoView.setOnPreparedListener(this);
				_videoView.setOnCompletionListener(this);
				_videoView.requestFocus();
				_mediaController = new MediaController(this);

				// RESTORE
				if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_SEEKPOSITION)){
					_seekPosition = savedInstanceState.getInt(SAVEDINSTANCE_SEEKPOSITION);
					Log.i("Sportmediaset HD", "[ RESTORE onCreate ] _seekPosition = " + _seekPosition);
				}
				if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_CURRENT_STREAM)){
					_currentStream = savedInstanceState.getString(SAVEDINSTANCE_CURRENT_STREAM);
					Log.i("Sportmediaset HD", "[ RESTORE onCreate ] _currentStream = " + _currentStream);
				}
				if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_VIDEO_URL)){
					_videoUrl = savedInstanceState.getString(SAVEDINSTANCE_VIDEO_URL);
					Log.i("Sportmediaset HD", "[ RESTORE onCreate ] _videoUrl = " + _videoUrl);
				}
				if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PREROLL_MEDIA_FILE)){
					_prerollMediaFile = savedInstanceState.getString(SAVEDINSTANCE_PREROLL_MEDIA_FILE);
					Log.i("Sportmediaset HD", "[ RESTORE onCreate ] _prerollMediaFile = " + _prerollMediaFile);
				}
				if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PREROLL_CLICK_LINK)){
					_prerollClickLink = savedInstanceState.getString(SAVEDINSTANCE_PREROLL_CLICK_LINK);
					Log.i("Sportmediaset HD", "[ RESTORE onCreate ] _prerollClickLink = " + _prerollClickLink);
				}
				if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PAUSE)){
					_pause = savedInstanceState.getBoolean(SAVEDINSTANCE_PAUSE);
					Log.i("Sportmediaset HD", "[ RESTORE onCreate ] _pause = " + _pause);
				}		        
		        
				// param
				String urlVideoExtra = getIntent().getExtras().getString(PARAM_URL_VIDEO);
				String url_web = getIntent().getExtras().getString(PARAM_URL_WEB);
				// end param
				
				Log.i("Sportmediaset HD", this.getClass().getName() + " - urlVideoExtra: " + urlVideoExtra);
				
				// url video passata come parametro
				if(urlVideoExtra != null && !urlVideoExtra.trim().equals("")){
					_videoUrl = urlVideoExtra;
				}
				
				// dati analytics
				String miasquadra = null;
				// The analytics subsection prefers the app's miasquadra value and falls back to
				// currentClip; if both are null it is sent as null.
				if(SportmediasetApp.getInstance().miasquadra != null){
					miasquadra = SportmediasetApp.getInstance().miasquadra;					
				}
				else if(SportmediasetApp.getInstance().currentClip != null){
					miasquadra = SportmediasetApp.getInstance().currentClip;	
				}
				
				// invio dati analytics
				new RTIAnalyticsBuilder()
					.setSezione(SportmediasetApp.getInstance().shinyStatCurrentView)
					.setTipologia("video")					
					.setTitolo(StringTools.removeHtmlTag(titolo))
					.setRefresh(RTIAnalytics.Refresh.norefresh)
					.setSottosezione(miasquadra)
					.setUrl(url_web)
					.create().screen();
				
				// dimensioni video
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							DisplayMetrics metrics = getResources().getDisplayMetrics();
					        int screenWidth = metrics.widthPixels;
					        @SuppressWarnings("unused")
							int screenHeight = metrics.heightPixels;
					        int videoWidth = screenWidth;
					        // Integer math keeps a 16:9 frame: a width of 1080 gives 1080 * 720 /
					        // 1280 = 607.
					        int videoHeight = (videoWidth * 720) / 1280;
					        
					        ViewGroup.LayoutParams paramsVideo = _videoView.getLayoutParams();
					        paramsVideo.height = videoHeight;
					        paramsVideo.width = videoWidth;
					        // The surface gets the same fixed size as the layout params, so the
					        // video is drawn at the computed dimensions.
					        _videoView.getHolder().setFixedSize(videoWidth, videoHeight);
					        
					        // nascondo la action bar
							ActionBar actionBar = VideoDetailActivity.this.getSupportActionBar();
							actionBar.hide();
							
						} catch (Exception e) {
							Log.e("Sportmediaset HD", e.getMessage(), e);
						}
					}
				});
				
				setActionBarBase(getResources().getString(R.string.video));
		        
				// se è presente uno stream da precedente esecuzione
				if(_currentStream != null && !_currentStream.trim().equals("")){
					playVideoUrl();
				}
				// ricerca pre roll
				else{
					// download pre roll
			        String label_sezione = (String)Cache.getInstance().getObject("label_section");
			        Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " label_sezione = " + label_sezione);
					downloadPreRoll(label_sezione);
				}
			
			}	

		}		
		catch(Exception ex){
			Log.e("Sportmediaset HD", ex.getMessage(), ex);
		}
	}

	/**
	 * Builds the pre-roll URL from the configured template, replacing [MPT] with the section value
	 * and [RANDOM] with two random numbers from 0 to 99999 joined as text, so 423 and 98765 give
	 * "42398765". The result arrives through onDownloadFinished or onDownloadError.
	 */
	private void downloadPreRoll(String label_sezione) {
		// calcolo url
		String video_preroll_sezione_mpt = SportmediasetApp.getInstance().getConfiguration().getString("video_preroll_sezione_mpt." + label_sezione);
		String video_preroll_url = SportmediasetApp.getInstance().getConfiguration().getString("video_preroll_url");
		video_preroll_url = video_preroll_url.replace("[MPT]", video_preroll_sezione_mpt);
		video_preroll_url = video_preroll_url.replace("[RANDOM]", "" + new Random().nextInt(100000) + new Random().nextInt(100000));
		
		// download
		DownloadManager.getInstance().setDownloadListener(this);
		Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " downloadPreRoll - video_preroll_url: " + video_preroll_url);
		DownloadManager.getInstance().download(video_preroll_url, DL_TAG_VIDEO_PRE_ROLL, new StringResponseHandler());
	}
	
	public void onResume()
    {           
		// Any exception from the base onResume is logged and swallowed.
		try {
	         super.onResume();            
		} catch (Exception e) {
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}       
    }
	
	public void onPause()
    {   
        super.onPause();
        
        if(_videoView != null){
	        // Keeps the larger of the stored and current positions: a restored 30000 ms is not
	        // lowered to 0 by a player that has not prepared yet.
	        _seekPosition = (_seekPosition > _videoView.getCurrentPosition()) ? 
	        		_seekPosition : _videoView.getCurrentPosition();
	        // Read before pause() is called so it records whether the user had the video paused,
	        // not the pause done here.
	        _pause = !_videoView.isPlaying();
	        _videoView.pause();
        }
            
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			// Seeks to 0 on a fresh start or after the pre-roll, otherwise to the position kept
			// across onPause or recreation.
			_videoView.seekTo(_seekPosition);
			
			// When the video was paused before, playback starts and is paused again about 100 ms
			// later on a separate thread, leaving it paused at the restored position.
			if(_pause){
				_videoView.start();
				
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
							_videoView.pause();
						} catch (Exception e) {
							Log.e("Sportmediaset HD", this.getClass().getSimpleName() + " - " + e.getMessage(), e);
						}
					}
				});
				thread.start();
			}
			else{
				_videoView.start();
			}
		} catch (Exception e) {
			Log.e("Sportmediaset HD", e.getMessage(), e);
		}
	}
	
	// RESTORE & SAVE dati
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVEDINSTANCE_SEEKPOSITION, _seekPosition);
		Log.i("Sportmediaset HD", "[ SAVE    ] _seekPosition = " + _seekPosition);
		outState.putString(SAVEDINSTANCE_CURRENT_STREAM, _currentStream);
		Log.i("Sportmediaset HD", "[ SAVE    ] _currentStream = " + _currentStream);
		outState.putString(SAVEDINSTANCE_VIDEO_URL, _videoUrl);
		Log.i("Sportmediaset HD", "[ SAVE    ] _videoUrl = " + _videoUrl);
		outState.putString(SAVEDINSTANCE_PREROLL_MEDIA_FILE, _prerollMediaFile);
		Log.i("Sportmediaset HD", "[ SAVE    ] _prerollMediaFile = " + _prerollMediaFile);
		outState.putString(SAVEDINSTANCE_PREROLL_CLICK_LINK, _prerollClickLink);
		Log.i("Sportmediaset HD", "[ SAVE    ] _prerollClickLink = " + _prerollClickLink);
		outState.putBoolean(SAVEDINSTANCE_PAUSE, _pause);
		Log.i("Sportmediaset HD", "[ SAVE    ] _pause = " + _pause);
		
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// RESTORE
		if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_SEEKPOSITION)){
			_seekPosition = savedInstanceState.getInt(SAVEDINSTANCE_SEEKPOSITION);
			Log.i("Sportmediaset HD", "[ RESTORE ] _seekPosition = " + _seekPosition);
		}
		if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_CURRENT_STREAM)){
			_currentStream = savedInstanceState.getString(SAVEDINSTANCE_CURRENT_STREAM);
			Log.i("Sportmediaset HD", "[ RESTORE ] _currentStream = " + _currentStream);
		}
		if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_VIDEO_URL)){
			_videoUrl = savedInstanceState.getString(SAVEDINSTANCE_VIDEO_URL);
			Log.i("Sportmediaset HD", "[ RESTORE ] _videoUrl = " + _videoUrl);
		}
		if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PREROLL_MEDIA_FILE)){
			_prerollMediaFile = savedInstanceState.getString(SAVEDINSTANCE_PREROLL_MEDIA_FILE);
			Log.i("Sportmediaset HD", "[ RESTORE ] _prerollMediaFile = " + _prerollMediaFile);
		}
		if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PREROLL_CLICK_LINK)){
			_prerollClickLink = savedInstanceState.getString(SAVEDINSTANCE_PREROLL_CLICK_LINK);
			Log.i("Sportmediaset HD", "[ RESTORE ] _prerollClickLink = " + _prerollClickLink);
		}
		if(savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PAUSE)){
			_pause = savedInstanceState.getBoolean(SAVEDINSTANCE_PAUSE);
			Log.i("Sportmediaset HD", "[ RESTORE ] _pause = " + _pause);
		}
	}
	
	// UI
	@Override
	public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
		return false;
	}
	
	/**
	 * Only sets the video path; playback begins later in onPrepared. If _currentStream holds
	 * neither known value, nothing is loaded.
	 */
	private void playVideoUrl(){
		Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " playVideoUrl()");
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        
		        if(_currentStream.equals(EXTRA_PREROLL)){
		        	Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " playVideoUrl - _prerollMediaFile: " + _prerollMediaFile + " ...");
		        	_videoView.setVideoPath(_prerollMediaFile);
			        _videoView.setMediaController(null);
			        // Each touch on the pre-roll opens the click link in a browser; returning
			        // false leaves the event unconsumed.
			        _videoView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							try {
			        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_prerollClickLink));
			        			startActivity(browserIntent);
						    }
						    catch(Exception ex){
						    	Log.e("Sportmediaset HD", ex.getMessage(), ex);
						    }
						    
							return false;
						}
					});
		        }
		        else if(_currentStream.equals(EXTRA_VIDEO)){
		        	Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " playVideoUrl - _videoUrl: " + _videoUrl + " ...");
		        	// The main video gets the media controller that the pre-roll runs without.
		        	_videoView.setVideoPath(_videoUrl);
			        _videoView.setMediaController(_mediaController);
		        }
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " onCompletion()");
		
		// The end of the pre-roll fires the tracking ping and starts the main video; the end of
		// the main video closes the activity.
		if(_currentStream.equals(EXTRA_PREROLL)){
			DownloadManager.getInstance().setDownloadListener(this);
			Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " download - _eventUrlOnComplete: " 
					+ _eventUrlOnComplete);
			// A pre-roll without a complete event has nothing to ping.
			if (_eventUrlOnComplete != null)
				DownloadManager.getInstance().download(_eventUrlOnComplete, DL_TAG_EVENT_ON_COMPLETE, new StringResponseHandler());
		
			// Removed so taps on the main video no longer open the ad's link.
			_videoView.setOnTouchListener(null);
            // The main video starts from its beginning, not from where the pre-roll was paused.
            _seekPosition = 0;
            _currentStream = EXTRA_VIDEO;
            playVideoUrl();
        }
        else{
			finish();
		}
	}

	@Override
	public void onDownloadStarted(Object tag) {
		// Only the pre-roll request shows a progress indicator; the completion ping runs with
		// none.
		if(tag.equals(DL_TAG_VIDEO_PRE_ROLL)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(false);
				}
			});
		}
		
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		// This byte-array callback only unregisters and hides the progress indicator; the
		// descriptor is parsed in the Object overload below.
		if(tag.equals(DL_TAG_VIDEO_PRE_ROLL)){
			DownloadManager.getInstance().removeDownloadListener(this);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
				}
			});
		}
		else if(tag.equals(DL_TAG_EVENT_ON_COMPLETE)){
			DownloadManager.getInstance().removeDownloadListener(this);
		}
	}
	
	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		// Only ConnectionSuccess is handled in this overload; any other status leaves the listener
		// registered and starts no playback.
		Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		
		// tutto ok
		if(status == DownloadManagerStatusEnum.ConnectionSuccess){
			
			// download preroll
			if(tag.equals(DL_TAG_VIDEO_PRE_ROLL)){
				
				try{
					DownloadManager.getInstance().removeDownloadListener(this);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					});
					
					// The cast matches the StringResponseHandler passed in downloadPreRoll.
					String xmlPreRoll = (String)response;

					if(xmlPreRoll != null && !xmlPreRoll.trim().equals("")){
						// The fields are read by XPath from the VMAP tree; an empty or blank
						// response skips parsing, so no pre-roll is chosen.
						Document document = XmlTools.parse(new StringReader(xmlPreRoll));
						
						_prerollMediaFile = XmlTools.getProperty(document, "/VMAP/AdBreak/AdSource/AdCreative/MediaFile");
						_prerollClickLink = XmlTools.getProperty(document, "/VMAP/AdBreak/AdSource/AdCreative/ClickThrough");
						
						// The loop walks 1-based XPath indexes up to the event count; if several
						// events are named "complete", the last one's URL is kept.
						String value = XmlTools.getProperty(document, "count(/VMAP/AdBreak/AdSource/AdCreative/TrackingEvents/Event)");
						if (value != null) {
							for (int j = 1, max = Integer.parseInt(value); j <= max; j++) {
								String eventName = XmlTools.getProperty(document, "/VMAP/AdBreak/AdSource/AdCreative/TrackingEvents/Event[" + j + "]/@name");
								if (eventName != null && eventName.equals("complete")) {
									_eventUrlOnComplete = XmlTools.getProperty(document, "/VMAP/AdBreak/AdSource/AdCreative/TrackingEvents/Event[" + j + "]");
									Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " onDownloadFinished - _eventUrlOnComplete: " + _eventUrlOnComplete);
								}
							}
						}
						
					}
				}
				catch(Exception e){
					Log.e("Sportmediaset HD", e.getMessage(), e);
				}
				
				// Runs even when parsing threw, so a broken descriptor still falls through to the
				// main video because no media file was found.
				try{
					Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " onDownloadFinished - _prerollUrl: " + _prerollMediaFile);
	
			        if(_prerollMediaFile != null && !_prerollMediaFile.trim().equals("")){
			        	_currentStream = EXTRA_PREROLL;
			        }
					else{
						_currentStream = EXTRA_VIDEO;
					}
					
					playVideoUrl();
				}
				catch(Exception e){
					Log.e("Sportmediaset HD", e.getMessage(), e);
				}
			
			}
			else if(tag.equals(DL_TAG_EVENT_ON_COMPLETE)){
				DownloadManager.getInstance().removeDownloadListener(this);
				Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " onDownloadFinished - _eventUrlOnComplete OK");
			}
			
		}	
	}

	/**
	 * On failure, this unregisters the listener and, for the pre-roll, hides the progress
	 * indicator and plays the main video without it.
	 */
	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Sportmediaset HD", this.getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		
		if(tag.equals(DL_TAG_VIDEO_PRE_ROLL)){
			DownloadManager.getInstance().removeDownloadListener(this);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
				}
			});
			// Without a pre-roll, the main video starts at once from the position already held.
			_currentStream = EXTRA_VIDEO;
			playVideoUrl();
		}
		else if(tag.equals(DL_TAG_EVENT_ON_COMPLETE)){
			DownloadManager.getInstance().removeDownloadListener(this);
		}
	}
	
	// UTILITY
	
	private String getXmlTagValue(String xml, String tagNameXml) {
		
		String xmlValue = null;
		// The start pattern has no closing '>', so tags with attributes match, such as "<MediaFile
		// type='x'>", and so do longer names sharing the prefix.
		String startTagXml = "<" + tagNameXml;
		String stopTagXml = "</" + tagNameXml + ">";
		
		// cerca tag
		int iStartTag = xml.indexOf(startTagXml);
		// Returns null when the opening tag or its closing tag is not found.
		if (iStartTag != -1) {
			
			// cerca chiusura tag < >
			int iStartTagClose = xml.indexOf(">", iStartTag) + 1;
			
			int iStopTag = xml.indexOf(stopTagXml, iStartTagClose);
			if (iStopTag != -1) {
				// For "<a k='1'> <![CDATA[v]]> </a>" and the tag "a", the text between '>' and
				// "</a>" trims to "<![CDATA[v]]>" and the CDATA step below reduces it to "v".
				xmlValue = xml.substring(iStartTagClose, iStopTag).trim();
				
				// rimuovo eventuali CDATA
				if (xmlValue.startsWith("<![CDATA[")) {
					int iCDataStop = xmlValue.indexOf("]]>");
					xmlValue = xmlValue.substring("<![CDATA[".length(), iCDataStop);
				}
			}
		}

		return xmlValue;
	}

}
