/*
 * Survey screen that loads questions from a web service, collects answers and submits them. A list
 * header holds close, age, sex and province/city controls, and the rows are survey questions shown
 * by QuestionAdapter. The screen makes four AsyncWebService requests, each tagged with a request
 * code. callBackFunction tells the replies apart by that code. Building the header requests
 * provinces; the province reply fills its spinner and requests the first province's cities, and
 * picking a province requests its cities. Submitting checks the selections, turns header values
 * and the per-question answers in QuestionAdapter's static list into one JSON array, and sends it;
 * a reply of Success "1" closes the screen.
 */
package com.online.android.carshow.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.online.android.carshow.R;
import com.online.android.carshow.adapter.QuestionAdapter;
import com.online.android.carshow.adapter.SimpleStringAdapter;
import com.online.android.carshow.entity.KeyAndText;
import com.online.android.carshow.entity.MenuItem;
import com.online.android.carshow.http.AsyncWebService;
import com.online.android.carshow.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：用户问卷调查界面
 *
 */
public class QuestionnaireActivity extends BaseActivity implements View.OnClickListener,AsyncWebService.WebServiceCallBack{
	String TAG = "QuestionnaireActivity";
	QuestionAdapter adapter;
	private TextView woman;
	private TextView man;
	/**
	 * age and sex hold the text sent as the header answers; they are set by the same clicks that
	 * select the buttons.
	 */
	private String age;
	private String sex;
	private ListView questionListview;
	private TextView age_15_25;
	private TextView age_25_35;
	private TextView age_35_45;
	private TextView age_45_up;
	private TextView closeBtn;

	/**
	 * Request codes passed to execute and handed back as requestType, which callBackFunction uses
	 * to tell the four replies apart.
	 */
	private final String  GETREQUESTION  = "0";  // 获取问卷
	private final String  GetProvinceCODE  = "1";  // 获取省份
	private final String  GetCityCODE  = "2";  // 获取城市
	private final String  SAVEQUESTION  = "3";  // 提交问卷

	/**
	 * Questions shown by adapter. It is created in the constructor so it exists before onCreate,
	 * and it is filled when the GETREQUESTION reply arrives.
	 */
	List<MenuItem> list;
	private Spinner sp_province;
	private Spinner sp_citys;
	/**
	 * These lists line up with the spinners: a spinner position indexes them to get the id to
	 * query or the name to send.
	 */
	private List<KeyAndText> proviceList = new ArrayList<KeyAndText>(); // 省份列表
	private List<KeyAndText> citysList = new ArrayList<KeyAndText>(); // 城市列表
	private TextView commitTv;
	/**
	 * Names, not ids, of the chosen region; they are sent joined as "province|city".
	 */
	private String city;
	private String province;
	public QuestionnaireActivity(){
		list = new ArrayList<MenuItem>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	public void initView(){
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_questionnaire);
		questionListview = (ListView) findViewById(R.id.questionListView);
		// The header is added before setAdapter, which older platform versions require. Building
		// it also sends the province request, so that request goes out before the question request
		// below; the replies may come back in either order.
		questionListview.addHeaderView(getHeaderView());
		// Starts empty and is replaced once questions arrive. While it is empty, the submit check
		// skips the per-question test.
		adapter = new QuestionAdapter(this, list);
		questionListview.setAdapter(adapter);
		commitTv = (TextView) findViewById(R.id.commit);
		commitTv.setOnClickListener(this);
		// Closed by the GETREQUESTION reply or by the exception handler in callBackFunction.
		showDialog("数据加载中...");
		getQuestion();
	}
	
	/**
	 * 方法描述：获取问卷调查接口
	 */
	private void getQuestion(){
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		// Request body written as single-quoted JSON and sent as the inputParam form field; the
		// reply comes back through callBackFunction under GETREQUESTION.
		String jsonStr = "{'Key':'3wnha453xy','RequestType':{'Type':'2','MaxID':'','MaxTime':''},'RequestObjectList':[{'IS_FORAPP':'2'}]}";
		valuePairs.add(new BasicNameValuePair("inputParam", jsonStr));		
		AsyncWebService webService = new AsyncWebService(this, "GetAPPSurvey2", valuePairs);
		webService.execute(GETREQUESTION);  	
		
	}
	/**
	 * 方法描述：获取省份
	 */
	private void getProvince(){
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		String jsonStr = "{'Key':'3wnha453xy','RequestType':{'Type':'2','MaxID':'','MaxTime':''},'RequestObjectList':[]}";
		valuePairs.add(new BasicNameValuePair("inputParam", jsonStr));		
		AsyncWebService webService = new AsyncWebService(this, "GetProvince", valuePairs);
		webService.execute(GetProvinceCODE);  		
	}
	 /**
		 * 方法描述：获取城市
		 */
		private void getCity(String provinceId){
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			// provinceId is pasted into the JSON text as is; the reply is handled under
			// GetCityCODE.
			String jsonStr = "{'Key':'3wnha453xy','RequestType':{'Type':'2','MaxID':'','MaxTime':''},'RequestObjectList':[{'PROVINCE_ID':'"+provinceId+"'}]}";
			valuePairs.add(new BasicNameValuePair("inputParam", jsonStr));		
			AsyncWebService webService = new AsyncWebService(this, "GetCity", valuePairs);
			webService.execute(GetCityCODE);  		
		}
	private View getHeaderView(){
		View view = LayoutInflater.from(this).inflate(R.layout.listview_question_headerview, null);
		closeBtn = (TextView) view.findViewById(R.id.closeTv);
		closeBtn.setOnClickListener(this);
		age_15_25 = (TextView) view.findViewById(R.id.age_15_25);
		age_15_25.setOnClickListener(this);
		age_25_35 = (TextView) view.findViewById(R.id.age_25_35);
		age_25_35.setOnClickListener(this);
		age_35_45 = (TextView) view.findViewById(R.id.age_35_45);
		age_35_45.setOnClickListener(this);
		age_45_up = (TextView) view.findViewById(R.id.age_45_up);
		age_45_up.setOnClickListener(this);
		man = (TextView) view.findViewById(R.id.man);
		man.setOnClickListener(this);
		woman = (TextView) view.findViewById(R.id.woman);
		woman.setOnClickListener(this);
		
		sp_province = (Spinner) view.findViewById(R.id.sp_province);
		sp_citys = (Spinner) view.findViewById(R.id.sp_city);
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A picked province fetches its cities, and city is reset until they arrive.
				getCity(proviceList.get(position).getKey());
				province = proviceList.get(position).getText();
				city = "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_citys.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes citysList, the list this spinner's adapter was built from.
				city = citysList.get(position).getText();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		getProvince();
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.commit:
			// Submitting needs one age and one sex button selected. Once questions have loaded, it
			// also needs every question's slot in the static QuestionAdapter.list answered.
			// Province and city are not part of this check.
			if (!checkSelecter() || (QuestionAdapter.list.contains(null) && adapter.getCount()!=0)) {
				showToast(this, "请填写完整！");
			} else {
				try {
					// Answers go in a fixed order: region, age and sex, each with its fixed
					// question id, then one per survey question. The device id and
					// QuestionAdapter.id are repeated in every answer.
					JSONArray array = new JSONArray();
					JSONObject regionAnswer = new JSONObject();
					regionAnswer.put("EQUIPMENT_NO", ContextUtil.getDeviceid(this)); 
					regionAnswer.put("FK_SURVEY_ID", QuestionAdapter.id);
					regionAnswer.put("FK_QUESTION_ID", "2A243731-F117-412A-B8B4-602CF669C6AD");
					// Example: province "P" with no city yet gives "P|".
					regionAnswer.put("A_BODY", province + "|" + city);
					JSONObject ageAnswer = new JSONObject();
					ageAnswer.put("EQUIPMENT_NO", ContextUtil.getDeviceid(this)); 
					ageAnswer.put("FK_SURVEY_ID", QuestionAdapter.id);
					ageAnswer.put("FK_QUESTION_ID", "786D1442-3389-4098-A88C-BEEE1580886D");
					ageAnswer.put("A_BODY", age);
					JSONObject sexAnswer = new JSONObject();
					sexAnswer.put("EQUIPMENT_NO", ContextUtil.getDeviceid(this)); 
					sexAnswer.put("FK_SURVEY_ID", QuestionAdapter.id);
					sexAnswer.put("FK_QUESTION_ID", "7510E9C5-8DB4-41DB-9753-6913C8A056EB");
					sexAnswer.put("A_BODY", sex);
					array.put(regionAnswer);
					array.put(ageAnswer);
					array.put(sexAnswer);
					// Each entry has the form "answer,questionId"; for "B,Q7" A_BODY is "B" and
					// FK_QUESTION_ID is "Q7".
					for (int i = 0; i < QuestionAdapter.list.size(); i++) {
						String str = QuestionAdapter.list.get(i);
						JSONObject answer = new JSONObject();
						answer.put("EQUIPMENT_NO", ContextUtil.getDeviceid(this)); 
						answer.put("FK_SURVEY_ID", QuestionAdapter.id);
						answer.put("FK_QUESTION_ID", str.split(",")[1]);
						answer.put("A_BODY", str.split(",")[0]);
						array.put(answer);
					}
					Log.i(TAG, array.toString());
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Same single-quoted wrapper as the fetch requests, with the answers array as
					// RequestObjectList; the dialog shown next is closed by the SAVEQUESTION
					// reply.
					String inputParam = "{'Key':'3wnha453xy','RequestObjectList':" + array.toString() +"}";
					nameValuePairs.add(new BasicNameValuePair("inputParam", inputParam));
					AsyncWebService asyncWebService = new AsyncWebService(this, "SendSurvey", nameValuePairs);
					asyncWebService.execute(SAVEQUESTION); 
					showDialog("请稍等...");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
				}
			}
			break;
		case R.id.closeTv:
			finish();
			break;
		// Each age case sets age and selects only its own button, so at most one age is selected,
		// and the sex cases below work the same way. checkSelecter tests these selections, not the
		// strings.
		case R.id.age_15_25:
			age = "15-25";
			age_15_25.setSelected(true);
			age_25_35.setSelected(false);
			age_35_45.setSelected(false);
			age_45_up.setSelected(false);
			break;
		case R.id.age_25_35:
			age = "25-35";
			age_15_25.setSelected(false);
			age_25_35.setSelected(true);
			age_35_45.setSelected(false);
			age_45_up.setSelected(false);
			break;
		case R.id.age_35_45:
			age = "35-45";
			age_15_25.setSelected(false);
			age_25_35.setSelected(false);
			age_35_45.setSelected(true);
			age_45_up.setSelected(false);
			break;
		case R.id.age_45_up:
			age = "45以上";
			age_15_25.setSelected(false);
			age_25_35.setSelected(false);
			age_35_45.setSelected(false);
			age_45_up.setSelected(true);
			break;
		case R.id.man:
			sex = "男";
			man.setSelected(true);
			woman.setSelected(false);
			break;
		case R.id.woman:
			sex = "女";
			man.setSelected(false);
			woman.setSelected(true);
			break;
		default:
			break;
		}
	}
	/**
	 * True only when at least one age button and one sex button are selected.
	 */
	private boolean checkSelecter(){
		boolean flag = true;
		if (!age_15_25.isSelected() && !age_25_35.isSelected() && !age_35_45.isSelected() && !age_45_up.isSelected()) {
			flag = false;
		}
		if (!man.isSelected() && !woman.isSelected()) {
			flag = false;
		}
		return flag;
	}
	@Override
	public void callBackFunction(String datas, String requestType) {
		try {
			// Replies are matched by the request code they were started with; any other code is
			// ignored.
			if(requestType.equals(GetProvinceCODE)){
				JSONObject obj = new JSONObject(datas);
				JSONArray array = obj.getJSONArray("Body");
				for (int i = 0; i < array.length(); i++) {
					proviceList.add(new KeyAndText(array.getJSONObject(i).getString("PROVINCE_ID"), array.getJSONObject(i).getString("PROVINCE_NAME")));
				}
				SimpleStringAdapter adapter = new SimpleStringAdapter(this, proviceList);
				sp_province.setAdapter(adapter);
				// The spinner's own notice for position 0 is dropped when the list lays its header
				// out again, so the first province is taken and its cities fetched here.
				if (!proviceList.isEmpty()) {
					province = proviceList.get(0).getText();
					getCity(proviceList.get(0).getKey());
				}
			}else if(requestType.equals(GetCityCODE)){
				// Cleared first so a new province's cities replace the previous ones instead of
				// being appended.
				citysList.clear();
				JSONObject obj = new JSONObject(datas);
				JSONArray array = obj.getJSONArray("Body");
				for (int i = 0; i < array.length(); i++) {
					citysList.add(new KeyAndText(array.getJSONObject(i).getString("CITY_ID"), array.getJSONObject(i).getString("CITY_NAME")));
				}
				SimpleStringAdapter adapter = new SimpleStringAdapter(this, citysList);
				sp_citys.setAdapter(adapter);
				// The new list shows its first city, whether or not the spinner's notice comes.
				city = citysList.isEmpty() ? "" : citysList.get(0).getText();
			}else if(requestType.equals(GETREQUESTION)){
				// Closed before parsing, and the catch closes it too, so a malformed reply still
				// removes the loading dialog.
				cancelDialog();
				JSONObject obj = new JSONObject(datas);
				if (obj.has("Body")) {
					JSONArray array = obj.getJSONArray("Body");
					for (int i = 0; i < array.length(); i++) {
						MenuItem menuItem = new MenuItem();
						menuItem.setQuestion_header(array.getJSONObject(i).getString("Q_HEAD"));
						menuItem.setQuestion_id(array.getJSONObject(i).getString("QUESTION_ID"));
						String Q_BODY = array.getJSONObject(i).getString("Q_BODY");
						menuItem.setId(array.getJSONObject(i).getString("ID"));
						// split takes a regex, so the bar is escaped; "Yes|No|Maybe" becomes three
						// options.
						String[] Q_BODY_Arr = Q_BODY.split("\\|");
						List<String> strlist = new ArrayList<String>();
						for (int j = 0; j < Q_BODY_Arr.length; j++) {
							strlist.add(Q_BODY_Arr[j]);
						}
						menuItem.setBodylist(strlist);
						list.add(menuItem);
					}
					// A new adapter over the filled list replaces the empty one set in initView.
					adapter = new QuestionAdapter(this, list);
					questionListview.setAdapter(adapter);
				}
			}else if(requestType.equals(SAVEQUESTION)){
				cancelDialog();
				JSONObject obj = new JSONObject(datas);			
				// Only "1" counts as success and closes the screen. A reply without Success just
				// leaves the dialog closed.
				if(obj.has("Success")){
					String msg = obj.getString("Success");
					if (msg.equals("1")) {
						showToast(this, "问卷提交成功！");
						finish();
					}else{
						showToast(this, "问卷提交失败！");
					}
				}
			}
		} catch (Exception e) {
			cancelDialog();
			e.printStackTrace();
			// String.valueOf turns a null message into the text "null" for the log.
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		
	}
	
}
