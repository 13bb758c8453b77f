/*
 * Lists ring tones, each row with a play button, name, author, price and an order button, and
 * drives one shared MyPlayer for previews. A play tap either toggles the row already held in
 * currentMusic between playing, paused and stopped, or stops the old current row, makes the tapped
 * one current and starts a MusicPlayerExeccutor thread that prepares and starts its URL. Row
 * buttons and the progress bar follow each PlayerMusic status, and every play tap ends with
 * notifyDataSetChanged. An order tap opens a confirmation dialog that calls
 * MusicService.downLoadMusic inside DialogThread.showPopWindow and shows a toast chosen by the
 * returned status code.
 */
package com.belradex.camp.android.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.ring.RingAcitivity;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.MusicService;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.MyPlayer;
import com.belradex.camp.android.business.beans.PlayerMusic;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;

import java.text.DecimalFormat;
import java.util.List;

public class RingAdapter extends BaseAdapter {

	private RingAcitivity context;

	private List<PlayerMusic> musicList;

	/**
	 * The row whose track the player holds, compared by reference with a tapped row to decide
	 * between toggling and switching tracks.
	 */
	PlayerMusic currentMusic = null;

	/**
	 * Two fixed decimals, so 15 shows as "15.00".
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");

	MyPlayer mediaPlayer;
	MusicService musicService;

	public RingAdapter(RingAcitivity context, List<PlayerMusic> musicList) {
		this.context = context;
		this.musicList = musicList;
		mediaPlayer = new MyPlayer();
		musicService = new MusicService();
	}

	public MediaPlayer getPlayer() {
		return mediaPlayer;
	}

	public PlayerMusic getCurrentMusic() {
		return currentMusic;
	}

	/**
	 * Null or empty input is ignored; otherwise rows are appended to the existing list, which must
	 * support addAll.
	 */
	public void addData(List<PlayerMusic> musics) {
		if (musics != null && musics.size() > 0) {
			this.musicList.addAll(musics);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Null or empty input is ignored, so this cannot clear the list; otherwise the given list
	 * replaces the old one.
	 */
	public void setData(List<PlayerMusic> musics) {
		if (musics != null && musics.size() > 0) {
			this.musicList = musics;
			this.notifyDataSetChanged();
		}
	}

	class MusicPlayerExeccutor implements Runnable {
		private String musicURL;
		private String musicID;

		/**
		 * Claims the player for this track before the thread starts, so any executor still waiting
		 * on the player lock for an older track returns without touching the player. Each instance
		 * starts its own thread.
		 */
		public MusicPlayerExeccutor(String url, String musicID) {
			this.musicURL = url;
			this.musicID = musicID;
			mediaPlayer.musicID = musicID;

			Thread playerThread = new Thread(this);
			playerThread.start();
		}

		/**
		 * Executors take the shared player one at a time. One whose track is no longer the chosen
		 * one (a later tap set another musicID, or a stop cleared it) leaves the player alone, or
		 * unstarted once prepared.
		 */
		@Override
		public void run() {
			synchronized (mediaPlayer) {
				try {
					// musicID is compared by reference, so only the same String object counts as a
					// match.
					if (mediaPlayer.musicID != musicID) {
						return;
					}
					mediaPlayer.reset();
					mediaPlayer.setDataSource(musicURL);
					mediaPlayer.musicID = musicID;
					mediaPlayer.setPreparing(true);
					// prepare() blocks this thread while the lock is held; a stop tap during it
					// clears musicID, and the check below then skips start().
					mediaPlayer.prepare();

					if (mediaPlayer.musicID == musicID) {
						mediaPlayer.start();
					}
				} catch (Exception e) {
					// Any failure from reset, setDataSource, prepare or start is only printed
					// here, and the lock is released as the block exits.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int getCount() {
		return musicList == null ? 0 : musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList != null ? musicList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Treats the price as hundredths of the unit, so "1500" gives 15.0 and the text is the price
	 * label, ": 15.00 " and the yuan label; an unparsable price gives an empty string.
	 */
	private String getPriceString(String price) {
		String result = "";
		try {
			double dp = Double.parseDouble(price);
			dp /= 100;
			result = Applications.getString(R.string.price) + ": " + priceFormat.format(dp) + " "
					+ Applications.getString(R.string.yuan);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Stops the shared player, printing any exception from stop instead of throwing it.
	 */
	public void destory() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class ViewHolder {
		public ImageView playButtonImage;
		public TextView musicNameText;
		public TextView musicAuthorText;
		public TextView musicPriceText;
		public ImageView musicOrderImage;
		private ProgressBar progressBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ring_item, null);
			vh.playButtonImage = (ImageView) convertView.findViewById(R.id.music_img);
			vh.musicNameText = (TextView) convertView.findViewById(R.id.music_name);
			vh.musicPriceText = (TextView) convertView.findViewById(R.id.music_price);
			vh.musicOrderImage = (ImageView) convertView.findViewById(R.id.music_download);
			vh.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Views are inflated before this check, so an empty list still returns a row, just
		// unfilled.
		if (musicList == null || musicList.size() <= 0) {
			return convertView;
		}
		final PlayerMusic pm = musicList.get(position);
		if (pm == null) {
			return convertView;
		}

		String unknow = context.getString(R.string.unkonw);
		vh.musicNameText.setText(getString(pm.getMusic().getName(), unknow));
		vh.musicPriceText.setText(context.getResources().getString(R.string.author) + ": "
				+ getAuthor(pm.getMusic().getAuthor(), unknow) + "    " + getPriceString(pm.getMusic().getPrice()));
		// status: 1 stopped, 2 paused, 3 playing, 4 preparing
		switch (pm.getStatus()) {
		case PlayerMusic.STATUS_STOP:
			vh.playButtonImage.setImageResource(R.drawable.ring_img_play);
			vh.progressBar.setVisibility(View.INVISIBLE);
			break;
		case PlayerMusic.STATUS_PAUSE:
			vh.playButtonImage.setImageResource(R.drawable.ring_img_play);
			vh.progressBar.setVisibility(View.INVISIBLE);
			break;
		case PlayerMusic.STATUS_PLAYING:
			vh.playButtonImage.setImageResource(R.drawable.ring_img_stop);
			vh.progressBar.setVisibility(View.INVISIBLE);
			break;
		case PlayerMusic.STATUS_PREPARING:
			vh.playButtonImage.setImageResource(R.drawable.ring_img_play);
			vh.progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			vh.playButtonImage.setImageResource(R.drawable.ring_img_play);
			vh.progressBar.setVisibility(View.INVISIBLE);
			break;
		}
		vh.playButtonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For the same row, the tap acts on its status. For another row, the old current
				// row is marked stopped and the tapped one is prepared from scratch.
				if (currentMusic == pm) {
					if (pm.getStatus() == PlayerMusic.STATUS_PAUSE) {
						mediaPlayer.start();
						pm.setStatus(PlayerMusic.STATUS_PLAYING);
					} else if (pm.getStatus() == PlayerMusic.STATUS_PLAYING) {
						mediaPlayer.pause();
						pm.setStatus(PlayerMusic.STATUS_PAUSE);
					} else if (pm.getStatus() == PlayerMusic.STATUS_STOP) {
						// Set by a stop during preparing; the player never started this track, so
						// it must be prepared again instead of started.
						if (pm.isInterruptedWhenPreparing) {
							new MusicPlayerExeccutor(currentMusic.getMusic().getAddress(), currentMusic.getMusic()
									.getId());
							currentMusic.setStatus(PlayerMusic.STATUS_PREPARING);
							currentMusic.monitorPlayer(RingAdapter.this, mediaPlayer);
							pm.isInterruptedWhenPreparing = false;
						} else {
							mediaPlayer.start();
							pm.setStatus(PlayerMusic.STATUS_PLAYING);
						}

					} else if (pm.getStatus() == PlayerMusic.STATUS_PREPARING) {
						// Stops mid-prepare: the executor, still preparing on its thread, then
						// leaves the track unstarted. The flag makes the next tap prepare again
						// instead of calling start().
						mediaPlayer.musicID = null;
						pm.isInterruptedWhenPreparing = true;
						pm.setStatus(PlayerMusic.STATUS_STOP);
					}
				} else {
					if (currentMusic != null) {
						currentMusic.setStatus(PlayerMusic.STATUS_STOP);
					}
					currentMusic = pm;
					new MusicPlayerExeccutor(currentMusic.getMusic().getAddress(), currentMusic.getMusic().getId());
					currentMusic.setStatus(PlayerMusic.STATUS_PREPARING);
					currentMusic.monitorPlayer(RingAdapter.this, mediaPlayer);
				}
				notifyDataSetChanged();
			}
		});

		vh.musicOrderImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.setTitle(context.getResources().getString(R.string.prompt));
				String message = context.getString(R.string.order_music);
				// Fills the {ring} and {price} placeholders; the price here is the plain double,
				// so "1500" shows as "15.0", not the two-decimal form used in the row.
				message = message.replaceAll("\\{ring\\}", pm.getMusic().getName());
				message = message.replaceAll("\\{price\\}",
						String.valueOf((Double.parseDouble(pm.getMusic().getPrice()) / 100)));
				dialog.setMessage(message);

				dialog.setButton(context.getString(R.string.order), new DialogInterface.OnClickListener() {
					Status orderStatus;

					public void onClick(DialogInterface dialog, int which) {
						final String mobile = Applications.getCurrentUser().getMobile();
						// The order goes out only for a non-null music id other than "0", a mobile
						// number other than null or "0", and an available network; otherwise the
						// button does nothing further.
						if (pm.getMusic().getId() != null && !pm.getMusic().getId().equals("0") && mobile != null
								&& !mobile.equals("0") && Applications.isNetworkAvailable(context)) {
							DialogThread.showPopWindow(context, new DialogThread.AsyncRunnable() {
								@Override
								public void onRun() {
									try {
										orderStatus = musicService.downLoadMusic(pm.getMusic().getId(), mobile, null);
									} catch (LoginTimeOutException e) {
										Handler handler = context.getRingAdapterHandler();
										// LOGIN_OUTTIME tells the activity the login has timed out.
										handler.sendMessage(handler.obtainMessage(RingAcitivity.LOGIN_OUTTIME));
										e.printStackTrace();
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onCancel() throws Exception {
								}

								@Override
								public void onFinish() throws Exception {
									// Code "0" shows prompt_ring_success, "2" prompt_ring_ordered,
									// "4" prompt_ring_notexit and any other code prompt_ring_fail;
									// with a null status no toast appears.
									if (orderStatus != null) {
										if (orderStatus.getCode().equals("0")) {
											Applications.toast(context.getResources().getString(
													R.string.prompt_ring_success));
										} else if (orderStatus.getCode().equals("2")) {
											Applications.toast(context.getResources().getString(
													R.string.prompt_ring_ordered));
										} else if (orderStatus.getCode().equals("4")) {
											Applications.toast(context.getResources().getString(
													R.string.prompt_ring_notexit));
										} else {
											Applications.toast(context.getResources().getString(
													R.string.prompt_ring_fail));
										}
									}
								}
							});

						}
					}
				});
				dialog.setButton2(context.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				dialog.show();
			}
		});

		return convertView;
	}

	/**
	 * A null author with a non-null default returns the default. Names over 9 characters keep the
	 * first 8 plus "...", so "Abcdefghij" becomes "Abcdefgh..."; exactly 9 characters stay whole.
	 */
	private String getAuthor(String author, String defaultValue) {
		if (author == null && defaultValue != null) {
			return defaultValue;
		}
		if (author.length() > 9) {
			author = author.substring(0, 8) + "...";
		}
		return author;
	}

	/**
	 * Returns src unless it is null, then the default, then an empty string when both are null.
	 */
	private String getString(String src, String defaultValue) {
		if (src == null) {
			if (defaultValue != null) {
				src = defaultValue;
			} else {
				src = "";
			}
		}
		return src;
	}

	public RingAcitivity getRingAcitivity() {
		return context;
	}
}
