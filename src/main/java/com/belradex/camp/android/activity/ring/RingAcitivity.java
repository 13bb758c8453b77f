/*
 * Shows a searchable list of ringtones that can be played. On creation it fetches one batch of
 * recommendations in the background, puts the first one in the search box hint and lists the rest.
 * The search button replaces the list with the first page of matches. Pulling to load more appends
 * the next batch of recommendations or of search results, chosen by recommendsFlag, which the
 * first search turns off. Network work goes through DialogThread, whose onRun fetches and onFinish
 * updates views, while the player taken from RingAdapter is paused in onPause and released in
 * onDestroy.
 */
package com.belradex.camp.android.activity.ring;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.adapter.RingAdapter;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.MusicService;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.Music;
import com.belradex.camp.android.business.beans.MyPlayer;
import com.belradex.camp.android.business.beans.PlayerMusic;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;
import com.belradex.camp.android.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RingAcitivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	
	View contentView;
	private EditText sj_edit;
	private XListView sj_list;
	private Button sj_search;
	TextView ringTotal;
	RingAdapter musicAdapter;
	MusicService musicService;
	Map<String, Object> musicMaps;
	/**
	 * Stays true until the first search click and is never set back, so onLoadMore pages
	 * recommendations before that click and search results after it.
	 */
	private boolean recommendsFlag=true;
	/**
	 * Starts true and is false only between onResume and onDestroy; read by other code through
	 * isMediaplayerDestoryed().
	 */
	private boolean isMediaplayerDestoryed=true;
	/**
	 * True from a search click until that search's onFinish; a load-more result that finishes in
	 * this window is not applied to the list.
	 */
	private boolean isSearch=false;
	BuddySlidingMenu slidingMenu;
	List<Music> musicList ,recommends;
	Page page;
	public static final int LOGIN_OUTTIME = 1;
	/**
	 * Every message refreshes the list, and LOGIN_OUTTIME also runs the login timeout handling;
	 * built with the no-argument constructor on the UI thread, so messages are handled there.
	 */
	Handler ringAdapterhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(musicAdapter!=null){
				musicAdapter.notifyDataSetChanged();
			}
			switch (msg.what) {
			case LOGIN_OUTTIME:
				handleLoginTimeoutException();
				break;
			default:
				break;
			}
		};
	};
	
	String searchKey;
	@Override
	public void finish() {
		// The adapter is torn down before the activity finishes; it may still be null if nothing
		// loaded yet.
		if(musicAdapter!=null){
			musicAdapter.destory();
		}
		super.finish();
	}
	
	public Handler getRingAdapterHandler() {
		return ringAdapterhandler;
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = getLayoutInflater().inflate(R.layout.ringlayout, null);
		slidingMenu = new BuddySlidingMenu(this,contentView,getString(R.string.magic_rings));
		initView();
		musicService=new MusicService();
		// Shared by search and onLoadMore: search resets it to page 1, and onLoadMore advances it
		// by one per fetch.
		page=new Page(1, 11);
		initData();
	}

	private void initData() {
		if(Applications.isNetworkAvailable(this)){
			// The recommendation batch comes from a random value from 0 to 99; later
			// recommendation pages in onLoadMore come from page instead.
			final int randomNum=new Random().nextInt(100);
			final Page randomPage=new Page(randomNum, 11);
			DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
				@Override
				public void onRun() throws Exception {
					try {

						recommends=musicService.recommendMusic(randomPage);
					} catch (LoginTimeOutException e) {
						e.printStackTrace();
						handleLoginTimeoutException();
					}
			
				}

				@Override
				public void onFinish() throws Exception {
					sj_list.setPullLoadEnable(true);
					sj_list.setNoMoreDataState(false);
					if(recommends!=null&&recommends.size()>0){
						// The count still includes the item about to become the hint, so a batch
						// of 11 keeps loading enabled although 10 rows are shown.
						setFootview(recommends.size());
						 // the first recommendation becomes the search hint
						 Music recommendMusic=recommends.get(0);
						 // Length is measured in bytes, so for example a 13-character name of
						 // 3-byte characters, 39 bytes, shows only its first 10 characters as the
						 // hint.
						 if(recommendMusic.getName().getBytes().length>36){
							 sj_edit.setHint(recommendMusic.getName().substring(0, 10));
						 }else{
							 sj_edit.setHint(recommendMusic.getName());
						 }
						 recommends.remove(0);
						 List<PlayerMusic> playerMusics=new ArrayList<PlayerMusic>();
						 for(Music m:recommends){
							 playerMusics.add(new PlayerMusic(m));
						 }
						 // An existing adapter is only told to refresh; playerMusics goes into the
						 // list only when the adapter is created here.
						 if(musicAdapter==null){
							 musicAdapter=new RingAdapter(RingAcitivity.this, playerMusics);
							 sj_list.setAdapter(musicAdapter);
						 }else{
							 musicAdapter.notifyDataSetChanged();
						 }
						 sj_list.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onCancel() throws Exception {
					
				}
				
			},getString(R.string.ring_loading),getString(R.string.ring_loading_fail));
		}
	}
	private void initView() {
		sj_edit=(EditText)contentView.findViewById(R.id.sj_edit);
		ringTotal=(TextView)contentView.findViewById(R.id.search_total);
		sj_edit.addTextChangedListener(watcher);
		sj_list=(XListView)contentView.findViewById(R.id.sj_list);
		sj_list.setPullLoadEnable(true);
		sj_list.setXListViewListener(this);
		sj_search=(Button)contentView.findViewById(R.id.sj_search);
		sj_search.setOnClickListener(this);
		// The list stays hidden until a batch arrives.
		sj_list.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(musicAdapter!=null){
			MyPlayer player = (MyPlayer) musicAdapter
					.getPlayer();
			// Only acts while the player is busy. A playing song is paused. One still preparing is
			// stopped, marked as interrupted while preparing, and set to stopped.
			if (player.isLooping() || player.isPlaying()
					|| player.getPrepare()) {
				PlayerMusic pMusic=musicAdapter.getCurrentMusic();
				if (pMusic.getStatus() == PlayerMusic.STATUS_PLAYING) {
					player.pause();
					pMusic.setStatus(PlayerMusic.STATUS_PAUSE);
				} else if (pMusic.getStatus() == PlayerMusic.STATUS_PREPARING) {
					
					player.stop();
					pMusic.isInterruptedWhenPreparing=true;
					pMusic.setStatus(PlayerMusic.STATUS_STOP);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isMediaplayerDestoryed=true;
		if(musicAdapter!=null){
			MyPlayer player=(MyPlayer) musicAdapter.getPlayer();
			if(player!=null){
				player.release();
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		isMediaplayerDestoryed=false;
		if(musicAdapter!=null){
			
			musicAdapter.notifyDataSetChanged();
		}
	}

	
	public boolean isMediaplayerDestoryed() {
		return isMediaplayerDestoryed;
	}

	/**
	 * Lowercased, trimmed text of the last search click, or null before any search.
	 */
	public String getKey() {
		return searchKey;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sj_search:
			Applications.closeInoutMethod(this);
			isSearch=true;
			recommendsFlag=false;
			// The stored key is normalized for the name checks in onLoadMore, while search
			// receives the raw text.
			searchKey=sj_edit.getText().toString().toLowerCase().trim();
			 search(sj_edit.getText().toString());
			break;

		default:
			break;
		}
		
	}
	
	private void search(final String key) {
		// A null or empty key ends the search before any network call.
		if(key==null||(key!=null&&key.equals(""))){
			return;
		}
		if(Applications.isNetworkAvailable(this)){
			
			page.setPage(1);
			page.setRows(10);
			DialogThread.showPopWindow(RingAcitivity.this, new DialogThread.AsyncRunnable() {
				
				@Override
				public void onRun() {
					try {
						// The previous results are emptied before the fetch, so a failed fetch
						// leaves no stale list.
						if(musicList!=null&&musicList.size()>0){
							musicList.clear();
						}
						// The map carries "total" as a String and "musics" as a list of Music,
						// both read in onFinish.
						musicMaps = musicService.searchMusic(page, key);
					} catch (LoginTimeOutException e) {
						e.printStackTrace();
						handleLoginTimeoutException();
					}catch(ParseException e){
						e.printStackTrace();
						Log.v("=Ring ParseException=", e.getMessage());
					}
				}
				
				@Override
				public void onFinish() throws Exception {
					sj_list.setPullLoadEnable(true);
					sj_list.setNoMoreDataState(false);
					isSearch=false;
					if (musicMaps != null) {
						String total=(String) musicMaps.get("total");
						String text=getString(R.string.rings_search);
						// Every {total} placeholder in the string resource is replaced by the
						// count from the response.
						text=text.replaceAll("\\{total\\}", total);
						ringTotal.setText(text);
						ringTotal.setVisibility(View.VISIBLE);
                        musicList = (List<Music>) musicMaps
								.get("musics");
						// No matches: a toast is shown and loading more is switched off.
						if (musicList == null||musicList.size()==0) {
							Applications
									.toast(getString(R.string.rings_is_null));
							sj_list.setPullLoadEnable(false);
							sj_list.setNoMoreDataState(true);
						} else {
                            setFootview(musicList.size());
							List<PlayerMusic> myMusics=new ArrayList<PlayerMusic>();
							for(Music m:musicList){
								myMusics.add(new PlayerMusic(m));
							}
							if (musicAdapter == null) {
								musicAdapter = new RingAdapter(RingAcitivity.this, myMusics);
								sj_list.setAdapter(musicAdapter);
							}else{
								// setData replaces the rows, unlike addData in onLoadMore, which
								// appends.
								musicAdapter.setData(myMusics);
							}
							sj_list.setVisibility(View.VISIBLE);
						}
					}
				}
				
				@Override
				public void onCancel() throws Exception {
					
				}
			});
		}
	}

    private void setFootview(int musicCnt) {
        // Fewer than 10 items means the last page: 7 turns loading off and shows no-more-data, 10
        // keeps it on.
        if (musicCnt < 10) {
            sj_list.setFooterDividersEnabled(false);
            sj_list.setPullLoadEnable(false);
            sj_list.setNoMoreDataState(true);
        } else {
            sj_list.setFooterDividersEnabled(true);
            sj_list.setPullLoadEnable(true);
            sj_list.setNoMoreDataState(false);
        }
    }

	// limits the search input to 15 characters
	private TextWatcher watcher=new TextWatcher() {
		private int editStart;
		private int editEnd;

		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp=s;
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The selection is read after the edit, so editStart is the cursor just past the newly
			// typed character.
			editStart = sj_edit.getSelectionStart();
			editEnd = sj_edit.getSelectionEnd();
         // When the text is too long, the character just before the cursor is deleted, and the
         // cursor stays where that character was. Deleting at editStart - 1 needs the cursor to be
         // after at least one character.
         if (temp.length()>15) {
			Applications.toast(getString(R.string.ring_limit));
			// For example, typing a 16th character at the end gives editStart 16, so range 15 to
			// 16 is deleted and the cursor goes to 15.
			int tempSelection = editStart - 1;
			s.delete(editStart - 1, editEnd);
			// setText runs the watcher again, and that second call sees the shortened text.
			sj_edit.setText(s);
			sj_edit.setSelection(tempSelection);
		}
		}
	}; 
	

	@Override
	public void onLoadMore() {
		// The page is advanced only when it is fetched, so a call made while offline skips no page.
		page.setRows(10);
		if(Applications.isNetworkAvailable(this)){
			// Each call fetches the page after the last one fetched, e.g. page 2 after a search.
			page.setPage(page.getPage()+1);
			if(recommendsFlag){
				DialogThread.showWithNoWindow(this, new DialogThread.AsyncRunnableWithError() {
					@Override
					public void onError() throws Exception {
						
					}
					@Override
					public void onRun() throws Exception {
						try {

							// A failure other than a login timeout goes to DialogThread, and
							// onError does nothing.
							recommends=musicService.recommendMusic(page);
						} catch (LoginTimeOutException e) {
							handleLoginTimeoutException();
						}
				
					}

					@Override
					public void onFinish() throws Exception {
						sj_list.setPullLoadEnable(true);
						sj_list.setNoMoreDataState(false);
						// A result arriving while a new search runs is dropped, so it cannot be
						// mixed into the new results.
						if(!isSearch){
							if (recommends != null && recommends.size() > 0) {
								// The batch is added only when there is no search key or the first
								// item's name contains it; otherwise nothing is added and no state
								// changes.
								if ((searchKey != null && (!searchKey.equals("")) && (!recommends.get(0).getName().toLowerCase().trim().contains(searchKey)))) {
								}else{
									setFootview(recommends.size());
									List<PlayerMusic> playerMusics=new ArrayList<PlayerMusic>();
									for(Music m:recommends){
										playerMusics.add(new PlayerMusic(m));
									}
									 if(musicAdapter==null){
										 musicAdapter=new RingAdapter(RingAcitivity.this, playerMusics);
										 sj_list.setAdapter(musicAdapter);
									 }else{
										 musicAdapter.addData(playerMusics);
									 }
										 // The load-more indicator is stopped only on this path.
										 sj_list.stopLoadMore();
								}
							
						}else{
								// An empty batch ends paging: a toast is shown and the list shows
								// it has no more data.
								Applications.toast(getString(R.string.no_more_data));
								sj_list.setNoMoreDataState(true);
							}
						}
					}

					@Override
					public void onCancel() throws Exception {
						
					}
					
				});
			}else{
				DialogThread.showWithNoWindow(this, new DialogThread.AsyncRunnableWithError() {
					@Override
					public void onError() throws Exception {
						
					}
					@Override
					public void onRun() throws Exception {
						try {
							// The map is cleared before searchMusic returns a new one, so a failed
							// fetch leaves musicMaps empty but not null.
							if(musicMaps!=null){
								musicMaps.clear();
							}
							// The stored lowercased key is used, not the raw text the first search
							// page was fetched with.
							musicMaps = musicService.searchMusic(page, searchKey);
						} catch (LoginTimeOutException e) {
							handleLoginTimeoutException();
						}
					}
					@Override
					public void onFinish() throws Exception {
						sj_list.setPullLoadEnable(true);
						sj_list.setNoMoreDataState(false);
						if(!isSearch){				
							if (musicMaps != null) {
								// The total label is shown again but not updated; it keeps the
								// count from the first search page.
								ringTotal.setVisibility(View.VISIBLE);
								musicList = (List<Music>) musicMaps.get("musics");
								if (musicList != null && musicList.size() > 0) {
									// Same first-item name check as for recommendations.
									if ((searchKey != null && (!searchKey.equals("")) && (!musicList.get(0).getName().toLowerCase().trim().contains(searchKey)))) {
									}else{
										setFootview(musicList.size());
										List<PlayerMusic> playerMusics=new ArrayList<PlayerMusic>();
										for(Music m:musicList){
											playerMusics.add(new PlayerMusic(m));
										}
										 if(musicAdapter==null){
											 musicAdapter=new RingAdapter(RingAcitivity.this, playerMusics);
											 sj_list.setAdapter(musicAdapter);
										 }else{
											 musicAdapter.addData(playerMusics);
										 }
											 sj_list.stopLoadMore();
									}
								  
								} else {
									Applications
											.toast(getString(R.string.no_more_data));
									sj_list.setNoMoreDataState(true);
								}
							}
						}
					}
					@Override
					public void onCancel() throws Exception {
						
					}
				});
			}
		}
		
	}
}
