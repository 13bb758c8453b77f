/*
 * Shows a user's profile; the logged-in user can edit their own nickname, signature, real name,
 * sex, birthday, city and photo, and another user's profile offers follow or chat instead.
 * onCreate binds the views, then initContentData fetches the user and the province list, fills the
 * views and records each loaded value in a matching *Src field. onResume makes the form read-only
 * when the viewed id is not the logged-in id. The spinners and the date picker set modifyFlag as
 * values change, and the save button checks the fields against the *Src values again, validates
 * the nickname and submits. Photo changes run gallery crop (request 1), or camera then crop
 * (request 2, then 1), into clipImage, which uploads the image and reloads the profile.
 */
package com.belradex.camp.android.activity.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.joy.MyJoysActivity;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.beans.Area;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.util.AccountManager;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PersonalInfo extends BaseActivity implements View.OnClickListener {
	LinearLayout contentView;
	BuddySlidingMenu slidingMenu;
	Button save;
	ImageView userAuthor;
	TextView userName;
	EditText userSign;
	String[] city_childsStrings = new String[4];

	ArrayAdapter<String> sexArray;
	ArrayAdapter<String> provincesArray;
	ArrayAdapter<String> citysArray;
	LinearLayout sexLayout, birLayout, cityLayout, namelayout, signLayout;
	Spinner sexSp, provinceSp, citySp;
	TextView birthday_tv;
	/**
	 * Shared by the birthday default and the date picker: the picker opens at this date and
	 * onDateSet writes the chosen date back, so reopening starts from the last pick.
	 */
	Calendar cal = Calendar.getInstance();
	/**
	 * Birthday text is shown in this pattern and is parsed back into a Date from the same text at
	 * submit.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Set by the sex, city and date listeners and by the save checks. It is cleared after a submit
	 * or after a "no change" toast.
	 */
	boolean modifyFlag = false;
	/**
	 * addFriend and sendMsg are chosen from the viewed user's friend type in initContentData and
	 * decide what the save button does for another user's profile.
	 */
	boolean addFriend = false;
	boolean sendMsg = false;
	RadioButton checkBox_mr, checkBox_ms;
	RadioGroup rg;
	EditText realName;
	UserService userService;
	Status status;
	ImageView userPhoto;
	TextView tv_city;
	TextView friend;
	TextView joys, mobile;
	EditText userNam_et;
	User user;
	Status attStatus;

	Map<String, Object> addMap;
	/**
	 * Position in areasList of the province selected in provinceSp. cityLoadRunnable and the city
	 * listener index areasList with it.
	 */
	int provinceIndex;
	/**
	 * Id of the city last picked in citySp, sent as the area on save. It stays 0 until the city
	 * spinner reports a selection.
	 */
	int childId;
	/**
	 * Zero only for the first city load, which runs through showWithNoWindow. Every later load
	 * runs through showPopWindow.
	 */
	int loadCityCount = 0;
	List<Area> areasList;

	List<Area> childAreas;
	String userSex;
	String userCity;
	String userDescription;
	int sexFlag;
	/**
	 * Position of the user's province in areasList. It stays 0 when no entry matches, so the first
	 * province is then selected.
	 */
	int index;
	int savedCityIndex;

	/**
	 * Values as last loaded or saved. Save compares the current view text against them to decide
	 * whether anything changed.
	 */
	String nameSrc, signSrc, sexSrc, birSrc, citySrc, realNameSrc;

	Status upPhotostatus;

	Status ssUpdate;

	long userId;
	long loginUserId;

	/**
	 * Id of the user's saved city, matched against each loaded child area to find savedCityIndex.
	 */
	int userAreaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.personalinfo, null);
		setContentView(contentView);
		// Kept hidden until initContentData's onFinish has filled the views.
		contentView.setVisibility(View.GONE);
		slidingMenu = new BuddySlidingMenu(this, contentView,
				getString(R.string.profile));

		// An id equal to USER_DEFAULT_ID_VALUE skips the load here, and onResume then toasts and
		// closes the screen.
		userId = getIntent().getLongExtra("USER-ID",
				Applications.USER_DEFAULT_ID_VALUE);
		slidingMenu.setRightTitleBarButton(SlidingMenu.TitleBarButtonAction.Home,
				new SlidingMenu.TitleBarButtonHandler() {
					@Override
					public void handle() {
						Intent i = new Intent(PersonalInfo.this,
								HomePageActivity.class);
						i.putExtra("USER-ID", userId);
						startActivity(i);
					}
				}, null);
		userService = new UserService();
		// Must run before initContentData and before onResume, because both use the view fields it
		// assigns.
		initContentView();

		if (userId != Applications.USER_DEFAULT_ID_VALUE) {
			initContentData(userId);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The id is read again because onResume also runs after the activity returns from other
		// screens.
		userId = getIntent().getLongExtra("USER-ID",
				Applications.USER_DEFAULT_ID_VALUE);
		if (userId != Applications.USER_DEFAULT_ID_VALUE) {
			AccountManager.CampAccount account = Applications.getCurrentUser();
			if (account != null) {

				loginUserId = account.getId();

				// Viewing another user's profile: make everything read-only
				if (loginUserId != 0 && userId != Applications.getCurrentUser().getId()) {

					userPhoto.setClickable(false);
					friend.setClickable(false);
					joys.setClickable(false);
					userSign.setClickable(false);
					userSign.setFocusable(false);
					signLayout.setClickable(false);
					userNam_et.setClickable(false);
					userNam_et.setFocusable(false);
					realName.setFocusable(false);
					rg.setClickable(false);
					checkBox_mr.setClickable(false);
					checkBox_ms.setClickable(false);
					sexLayout.setClickable(false);
					cityLayout.setClickable(false);
					signLayout.setClickable(false);
					namelayout.setClickable(false);
					birthday_tv.setClickable(false);
					birLayout.setClickable(false);
					// The read-only view swaps the editable spinners for the plain city text and
					// the radio group.
					tv_city.setVisibility(View.VISIBLE);
					rg.setVisibility(View.VISIBLE);
					sexSp.setVisibility(View.GONE);
					provinceSp.setVisibility(View.GONE);
					citySp.setVisibility(View.GONE);

				}
			}

		} else {
			// Without a user id there is nothing to show, so the screen closes.
			Applications.toast(getString(R.string.request_error));
			finish();
		}
	}

	private void initContentData(final long userId) {

		// The adapters are rebuilt on each call, including the reload after a photo upload.
		sexArray = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		provincesArray = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		citysArray = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		// With no network the fetch is skipped and the content stays hidden.
		if (!Applications.isNetworkAvailable(this)) {
			return;
		}
		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {

			@Override
			public void onRun() {
				// Any exception leaves user and areasList with their earlier values and is passed
				// to handleLoginTimeoutException, whatever its type.
				if (userId != 0) {
					try {
						user = userService.userInfo(userId);
						areasList = userService.areasInfo();
					} catch (Exception e) {
						e.printStackTrace();
						handleLoginTimeoutException();
					}
				}
			}

			@Override
			public void onFinish() throws Exception {
				// On a first call that failed, user is still null, so the screen stays hidden.
				if (user == null) {
					return;
				}

				slidingMenu.setTitleBarText(user.getName());
				// Auth value 1 locks the real name field. Any other value hides the author icon.
				if (user.getAuth() == 1) {
					realName.setFocusable(false);
				} else {

					userAuthor.setVisibility(View.GONE);
				}

				userName.setText(user.getName());

				friend.setText(getString(R.string.buddy) + "\n"
						+ user.getFriendsCount());
				joys.setText(getString(R.string.joy) + "\n"
						+ user.getJoinedJoyCount());
				userSign.setText(user.getDescription());

				signSrc = user.getDescription();
				userNam_et.setText(user.getName());
				nameSrc = user.getName();
				if (user.getRealName() != null
						&& !user.getRealName().equals("")) {
					realName.setText(user.getRealName());
					realNameSrc = user.getRealName();
				} else {
					realName.setText("");
					realNameSrc = "";
				}

				mobile.setText(user.getMobile());

				// Friend type null turns the button into "follow", 1 disables it as already
				// followed, and 2 opens chat. Any other value leaves the label and flags
				// unchanged.
				if (userId != Applications.getCurrentUser().getId()) {
					if (user.getFriendType() == null) {
						save.setText(getString(R.string.attention_friend));
						addFriend = true;
						sendMsg = false;
					} else if (user.getFriendType() == 1) {
						save.setClickable(false);
						save.setBackgroundDrawable(new BitmapDrawable(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.btn_attentioned)));
						save.setText(getString(R.string.attentioned));
						sendMsg = false;
						addFriend = false;
					} else if (user.getFriendType() == 2) {
						save.setText(getString(R.string.message) + "TA");
						sendMsg = true;
						addFriend = false;
					}
				} else {
					addFriend = false;
					sendMsg = false;
				}
				// Only the female resource string selects female; any other stored value counts as
				// male. The adapter below lists female at 0 and male at 1, matching sexFlag.
				if (user.getSex() != null) {
					if (user.getSex().equals(getString(R.string.female))) {
						checkBox_ms.setChecked(true);
						sexFlag = 0;
					} else {
						checkBox_mr.setChecked(true);
						sexFlag = 1;
					}

					sexArray.clear();
					sexArray.add(getString(R.string.female));
					sexArray.add(getString(R.string.male));
					sexArray.setDropDownViewResource(
							android.R.layout.simple_spinner_dropdown_item);
					sexSp.setAdapter(sexArray);
					if (sexFlag == 0) {
						sexSp.setSelection(0);
					} else {
						sexSp.setSelection(1);
					}
					sexSrc = user.getSex();
					// The listener overwrites modifyFlag on each selection, so choosing the stored
					// sex again clears a change made earlier through this spinner.
					sexSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> av, View v,
								int position, long lv) {
							userSex = (String) av.getItemAtPosition(position);
							if (sexSrc != null) {
								if (!userSex.equals(sexSrc)) {
									modifyFlag = true;
								} else {
									modifyFlag = false;
								}
							} else {
								modifyFlag = false;
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
				} else {

					// No stored sex is treated as female. userSex is preset so that a save without
					// touching the spinner sends female.
					sexArray.clear();
					sexArray.add(getString(R.string.female));
					sexArray.add(getString(R.string.male));
					sexArray.setDropDownViewResource(
							android.R.layout.simple_spinner_dropdown_item);
					sexSp.setAdapter(sexArray);
					sexSrc = getString(R.string.female);
					checkBox_ms.setChecked(true);
					userSex = sexSrc;
					sexSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> av, View v,
								int position, long lv) {
							userSex = (String) av.getItemAtPosition(position);
							if (sexSrc != null) {
								if (!userSex.equals(sexSrc)) {
									modifyFlag = true;
								} else {
									modifyFlag = false;
								}
							} else {
								modifyFlag = false;
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

				}
				// With no stored birthday, cal's date is shown and also recorded as birSrc, so
				// leaving that default alone is not counted as an edit.
				if (user.getBirthday() != null) {
					birthday_tv.setText(simpleDateFormat.format(user
							.getBirthday()));
					birSrc = simpleDateFormat.format(user.getBirthday());
				} else {
					birthday_tv.setText(simpleDateFormat
							.format(cal.getTime()));
					birSrc = simpleDateFormat.format(cal.getTime());
				}
				// 市
				Area area = user.getArea();
				Area parent = null;
				// citySrc is set only when the area has a parent. Otherwise it stays null and the
				// save check skips the city comparison.
				if (area != null) {
					parent = area.getParent();
					userAreaId = area.getId();
					if (parent != null) {
						tv_city.setText(parent.getName() + " "
								+ area.getName());
						citySrc = parent.getName() + " " + area.getName();
					}
				} else {
					tv_city.setText(getString(R.string.user_city));
				}

				// 省

				if (areasList != null && areasList.size() > 0) {
					if (provincesArray != null) {
						provincesArray.clear();
					}
					// Fills the province names and records the matching position. For example, if
					// the parent id equals the third entry's id, index becomes 2.
					for (int i = 0; i < areasList.size(); i++) {
						provincesArray.add(areasList.get(i).getName());
						if (parent != null) {
							if (parent.getId() != null
									&& parent.getId().equals(areasList.get(i).getId())) {
								index = i;
							}
						}

					}
					provincesArray.setDropDownViewResource(
							android.R.layout.simple_spinner_dropdown_item);
					provinceSp.setAdapter(provincesArray);
					// Selecting the province fires the listener below, which records provinceIndex
					// and loads that province's cities.
					provinceSp.setSelection(index);
					provinceSp
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> av,
										View v, int position, long lv) {
									provinceIndex = position;
									popCitySpinner();
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {

								}
							});
				}

				// The bitmap returned by getRoundBitmap is shown at once, and onSucssed then sets
				// the bitmap it is given.
				if (user.getPhoto() != null) {
					userPhoto
							.setImageBitmap(BitMapManager.getRoundBitmap(
									new BitMapManager.BitmapCallBack() {
										@Override
										public void onSucssed(Bitmap bitmap)
												throws Exception {
											userPhoto.setImageBitmap(bitmap);
										}
									}, user.getPhoto(), BitMapManager.ANGLE.ONE_EIGHTH));
				} else {
					userPhoto.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.default_face_bg));
				}

				contentView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onCancel() throws Exception {
			}
		});
	}

	@Override
	public void handleLoginTimeoutException() {

		super.handleLoginTimeoutException();
	}

	/**
	 * Looks up every view once. The tappable ones register this activity as their click listener
	 * and are dispatched by id in onClick.
	 */
	private void initContentView() {
		userAuthor = (ImageView) contentView.findViewById(R.id.user_author_icon);
		userName = (TextView) contentView.findViewById(R.id.username);
		userSign = (EditText) contentView.findViewById(R.id.sign_et);
		userSign.setOnClickListener(this);
		signLayout = (LinearLayout) contentView.findViewById(R.id.layout_sign);
		signLayout.setOnClickListener(this);
		namelayout = (LinearLayout) contentView.findViewById(R.id.namelayout);
		namelayout.setOnClickListener(this);
		userNam_et = (EditText) contentView.findViewById(R.id.username_et);
		userNam_et.setOnClickListener(this);

		birLayout = (LinearLayout) contentView.findViewById(R.id.birlayout);
		birLayout.setOnClickListener(this);
		sexLayout = (LinearLayout) contentView.findViewById(R.id.layout_sex);
		sexLayout.setOnClickListener(this);
		sexSp = (Spinner) contentView.findViewById(R.id.sp_sex);
		sexSp.setPrompt(getString(R.string.sex_selection));

		rg = (RadioGroup) findViewById(R.id.sex);
		checkBox_mr = (RadioButton) rg.findViewById(R.id.male);
		checkBox_ms = (RadioButton) rg.findViewById(R.id.female);
		birthday_tv = (TextView) contentView.findViewById(R.id.tv_birthday);
		tv_city = (TextView) contentView.findViewById(R.id.tv_city);
		provinceSp = (Spinner) contentView.findViewById(R.id.sp_province);
		provinceSp.setPrompt(getString(R.string.city_selection));
		citySp = (Spinner) contentView.findViewById(R.id.sp_city);
		citySp.setPrompt(getString(R.string.city_selection));
		cityLayout = (LinearLayout) contentView.findViewById(R.id.layout_city);
		cityLayout.setOnClickListener(this);
		userPhoto = (ImageView) contentView.findViewById(R.id.userphoto);
		userPhoto.setOnClickListener(this);
		friend = (TextView) contentView.findViewById(R.id.friendBtn);
		friend.setOnClickListener(this);
		joys = (TextView) contentView.findViewById(R.id.joyBtn);
		joys.setOnClickListener(this);
		save = (Button) contentView.findViewById(R.id.save);
		save.setOnClickListener(this);
		realName = (EditText) contentView.findViewById(R.id.realname_et);

		mobile = (TextView) contentView.findViewById(R.id.mobile);

	}

	private void addFriend(final long id) {
		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
			@Override
			public void onRun() throws Exception {

				try {
					// Only LoginTimeOutException is caught here; other failures leave onRun.
					addMap = userService.addAttention(id);
				} catch (LoginTimeOutException e) {
					handleLoginTimeoutException();
				}
			}

			@Override
			public void onFinish() throws Exception {
				// A null map shows the failure toast. A status other than "0" changes nothing and
				// shows no toast.
				if (addMap != null) {
					attStatus = (Status) addMap.get("status");
					// On success the button becomes the disabled "followed" state, the same state
					// initContentData sets for friend type 1.
					if (attStatus != null && attStatus.getCode().equals("0")) {
						save.setText(getString(R.string.attentioned));
						save.setClickable(false);
						save.setBackgroundDrawable(new BitmapDrawable(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.btn_attentioned)));
						Applications.toast(getString(R.string.make_friend));
					}

				} else {
					Applications
							.toast(getString(R.string.cancel_attention_fail));
				}
			}

			@Override
			public void onCancel() throws Exception {
			}
		});
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Dialog items are 0 gallery, 1 camera and 2 cancel. The camera writes to
		// data/face_temp.jpg on external storage, and onActivityResult crops that file for request
		// 2.
		case R.id.userphoto:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.modify_head);
			builder.setItems(new String[] { getString(R.string.gallery),
					getString(R.string.camera), getString(R.string.cancel) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {

							case 0:
								pickImageFromGallary();
								break;
							case 1:
								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"data/face_temp.jpg")));
								startActivityForResult(i, 2);
								break;
							default:
								break;
							}
						}
					});
			builder.create().show();
			break;
		case R.id.friendBtn:
			Intent intent = new Intent(this, FriendsActivity.class);
			intent.putExtra("USER-ID", userId);
			startActivity(intent);
			break;
		// Opens MyJoysActivity without passing the viewed user's id.
		case R.id.joyBtn:
			startActivity(new Intent(this, MyJoysActivity.class));

			break;
		// Copies the trimmed nickname into the header label.
		case R.id.namelayout:
			userName.setText(userNam_et.getText().toString().trim());
			break;
		case R.id.username_et:
			userName.setText(userNam_et.getText().toString().trim());
			break;
		case R.id.birlayout:
			showBirthdayPick();
			break;

		case R.id.save:
			// With no network, tapping save does nothing.
			if (Applications.isNetworkAvailable(PersonalInfo.this)) {

				// initContentData never sets addFriend and sendMsg both to true, so at most one
				// action runs.
				if (userId != Applications.getCurrentUser().getId()) {
					if (addFriend) {
						addFriend(userId);
					}
					if (sendMsg) {
						Intent i = new Intent(this, ChatActivity.class);
						i.putExtra("USER-ID", userId);
						startActivity(i);
					}

				} else {
					// modifyFlag holds only the result of the most recent listener comparison. The
					// fields are compared here on top of it, so an edit to any of them always counts
					// as a change.
					if (!userSign.getText().toString().trim().equals(signSrc)) {
						modifyFlag = true;
					}
					// The limit is in bytes of the default charset. For example, four three-byte
					// UTF-8 characters make 12 bytes and pass, and a fifth makes 15 and is
					// rejected.
					if (realName.getText().toString().getBytes().length > 12) {
						Applications.toast(getString(R.string.realname_in_4));
						break;
					}
					if (!realName.getText().toString().trim().equals(realNameSrc)) {
						modifyFlag = true;
					}
					if (!userNam_et.getText().toString().trim().equals(nameSrc)) {
						modifyFlag = true;
					}
					// Each spinner and the date picker set modifyFlag from their own field alone, so a
					// later one can clear an earlier change: their fields are compared here too.
					if ((userSex != null && !userSex.equals(sexSrc))
							|| !birthday_tv.getText().toString().equals(birSrc)
							|| (citySrc != null && !tv_city.getText().toString().trim().equals(citySrc))) {
						modifyFlag = true;
					}
					// The nickname must be non-empty and at most 30 bytes before the display width
					// is checked.
					if (userNam_et.getText().toString().trim().equals("")) {
						Applications
								.toast(getString(R.string.nikename_error));
						break;
					} else if (userNam_et.getText().toString().getBytes().length > 30) {
						Applications.toast(getString(R.string.nickname_in_10));
						break;
					} else {
						// Display width: characters above U+0100 count double
						int size = 0;
						char[] cc = userNam_et.getText().toString().trim()
								.toCharArray();
						for (char c : cc) {
							if (c > 256) {
								size = size + 2;
							} else {
								size++;
							}
						}

						// Width must be 4 to 20. For example, "ab" is 2 and is rejected, two wide
						// characters are 4 and pass, and ten wide characters are 20 and pass.
						if (size < 4) {
							Applications
									.toast(getString(R.string.nickname_in_2));
							break;
						} else if (size > 20) {
							Applications
									.toast(getString(R.string.nickname_in_10));
							break;
						}
					}

					// Nothing is sent unless some field differs from its loaded or saved value.
					if (modifyFlag) {
						DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {

							@Override
							public void onRun() throws Exception {
								try {
									Date date;

									// The birthday text, in the yyyy/MM/dd pattern, is parsed back
									// with the Date(String) constructor.
									date = new Date(birthday_tv.getText()
											.toString());

									// childId is the last city picked in citySp, and it is 0 if
									// the city spinner never reported a selection.
									ssUpdate = userService.updateUserInfo(
											realName.getText().toString()
													.trim(), userSex, date,
											userSign.getText().toString()
													.trim(), userNam_et
													.getText().toString()
													.trim(), childId);
								} catch (Exception e) {
									e.printStackTrace();
									// DialogThread then shows the failure, and onFinish does not
									// read an earlier status.
									throw e;
								}
							}

							@Override
							public void onFinish() throws Exception {
								// On code "0" the *Src fields take the submitted values, so the
								// next save compares against what was just saved.
								if (ssUpdate != null) {
									if (ssUpdate.getCode().equals("0")) {
										slidingMenu.setTitleBarText(userNam_et
												.getText().toString().trim());
										userName.setText(userNam_et.getText()
												.toString().trim());
										signSrc = userSign.getText().toString()
												.trim();
										realNameSrc = realName.getText().toString().trim();
										nameSrc = userNam_et.getText()
												.toString().trim();
										sexSrc = userSex;

										birSrc = birthday_tv.getText().toString();
										citySrc = tv_city.getText().toString()
												.trim();
										ApplicationContext
												.getContext()
												.setAttribute(
														"isPersonalInfo",
														new Object());
										Applications.toast(getString(R.string.submit_info_sucess));
									} else {
										Applications
												.toast(getString(R.string.submit_info_fail));
									}
									// Cleared after either outcome, so the next save starts from
									// the field checks again.
									modifyFlag = false;

								}

							}

							@Override
							public void onCancel() throws Exception {
							}
						}, getString(R.string.submit_user_info),
								getString(R.string.submit_user_info_fail));

					} else {
						// No field differs from its source value, so no request is sent.
						modifyFlag = false;
						Applications.toast(getString(R.string.no_modify_info));
					}
				}
			}
			break;
		}
	}

	/**
	 * Asks for a square crop of 120 by 120 with the bitmap in the result data. Request 1 routes
	 * the result to clipImage.
	 */
	private void pickImageFromGallary() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1);
	}

	private void showBirthdayPick() {

		// Opens at cal's date, which is the last picked date if the picker was used before.
		new DatePickerDialog(PersonalInfo.this, listener, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
				.show();
	}

	/**
	 * Writes the pick into cal and sets modifyFlag from the birthday alone, clearing it when the
	 * pick equals birSrc.
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String birthdayDate = simpleDateFormat.format(cal.getTime());
			if (birthdayDate != null && !birthdayDate.equals("")) {
				birthday_tv.setText(birthdayDate);
				if (!birthdayDate.equals(birSrc)) {
					modifyFlag = true;
				} else {
					modifyFlag = false;
				}
			} else {
				Applications.toast(getString(R.string.personal_none));
			}
		}
	};

	/**
	 * Zero only before the first city load. That first load selects the saved city, and later
	 * loads after a province change select the first city.
	 */
	int citySelect = 0;

	/**
	 * With no network nothing loads, and the city spinner keeps its earlier list.
	 */
	private void popCitySpinner() {
		if (Applications.isNetworkAvailable(PersonalInfo.this)) {
			if (loadCityCount > 0) {
				DialogThread.showPopWindow(this, cityLoadRunnable);
			} else {
				DialogThread.showWithNoWindow(this, cityLoadRunnable);
				loadCityCount++;
			}
		}
	}

	/**
	 * One instance is reused for every load, and each run overwrites childAreas for the current
	 * provinceIndex.
	 */
	DialogThread.AsyncRunnable cityLoadRunnable = new DialogThread.AsyncRunnable() {

		@Override
		public void onRun() {
			try {
				if (areasList != null && areasList.size() > 0) {

					childAreas = userService.areasOfPersonId(areasList
							.get(provinceIndex).getId());
				}
			} catch (Exception e) {
				// Any failure is rethrown with a fixed message, and the original exception is not
				// attached.
				throw new RuntimeException("get childAreas failed!!");
			}
		}

		@Override
		public void onFinish() throws Exception {
			// An empty or null result leaves the previous city list and adapter in place.
			if (childAreas != null && !childAreas.isEmpty()) {
				citysArray.clear();
				for (int i = 0; i < childAreas.size(); i++) {
					citysArray.add(childAreas.get(i).getName());
					// savedCityIndex records the position of the user's saved city. If nothing
					// matches, it keeps its earlier value.
					if (childAreas.get(i).getId() == userAreaId) {
						savedCityIndex = i;
					}
				}
				citysArray.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);
				citySp.setAdapter(citysArray);
				if (citySelect > 0) {
					citySp.setSelection(0);
				} else {
					citySp.setSelection(savedCityIndex);
					citySelect++;
				}
				// Sets childId and shows "province city" in tv_city, then sets modifyFlag from the
				// city comparison alone.
				citySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long lv) {
						// position indexes childAreas in the same order the adapter was filled
						// above.
						childId = childAreas.get(position).getId();
						tv_city.setText(areasList.get(provinceIndex).getName()
								+ " " + childAreas.get(position).getName());
						if (!tv_city.getText().toString().trim().equals(citySrc)) {
							modifyFlag = true;
						} else {
							modifyFlag = false;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		}

		@Override
		public void onCancel() throws Exception {

		}
	};

	/**
	 * Crops the camera photo to 60 by 60. It uses request 1, so the result goes through clipImage
	 * like a gallery pick. A missing file does nothing.
	 */
	private void pickImage(File temp) {
		if (temp == null || !temp.exists()) {
			return;
		}

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(temp), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 60);
		intent.putExtra("outputY", 60);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1);
	}

	/**
	 * Compresses the returned bitmap to JPEG at quality 70 and uploads the bytes. A missing
	 * intent, extras or bitmap does nothing.
	 */
	private void clipImage(Intent data) {
		if (data == null) {
			return;
		}
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap b = (Bitmap) extras.get("data");
			if (b != null) {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				final byte[] bytes = baos.toByteArray();
				if (bytes != null && bytes.length > 0) {

					// Without network it calls handleLoginTimeoutException instead of uploading.
					if (Applications.isNetworkAvailable()) {
						DialogThread.showPopWindow(this,
								new DialogThread.AsyncRunnable() {

									@Override
									public void onRun() {
										try {
											upPhotostatus = userService
													.uploadUserPhoto(bytes);
										} catch (Exception e) {

											e.printStackTrace();
										}
									}

									@Override
									public void onFinish() throws Exception {
										// A success reloads the profile through initContentData so
										// the new photo shows. A non-zero code is silent, and a
										// null status shows the failure toast.
										if (upPhotostatus != null) {
											if (upPhotostatus.getCode().equals(
													"0")) {
												initContentData(userId);
												ApplicationContext
														.getContext()
														.setAttribute(
																"isPersonalInfo",
																new Object());
											}
										} else {
											Applications
													.toast(getString(R.string.submit_photo_fail));
										}
									}

									@Override
									public void onCancel() throws Exception {
									}
								});
					} else {
						handleLoginTimeoutException();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK, such as a cancelled pick or crop, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					clipImage(data);
				}
				break;
			// The camera wrote its photo to the file named in onClick, and that file is sent to
			// the crop step.
			case 2:
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/data/face_temp.jpg");
				pickImage(temp);
				break;
			}
		}
	}

}
