/*
 * Edits or adds one wallet address-book entry. onCreate fills the form from an AddressBook passed
 * under the "obj" extra, which switches the screen to edit mode, and picks the chain from that
 * entry, the "linkType" extra or SystemConfig. The radio group keeps linkType in step with the
 * user's choice. On save, the address is checked against that chain, a new AddressBook is built
 * from the form, and saveAdress writes it through DBHelper on a background thread. saveAdress then
 * updates the shared list held by AddressBook and finishes with the chain as result, while the
 * scan button fills the address field through onActivityResult.
 */
package com.drarolia.metroshare.activity.wallet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.activity.CustomScanActivity;
import com.drarolia.metroshare.common.CheckElaAddress;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.entity.AddressBook;
import com.drarolia.metroshare.common.Waiter;

import java.util.ArrayList;

public class WalletAddressBookEditActivity extends BaseFragmentActivity implements View.OnClickListener {
    View topView;
    LinearLayout topbar_back;
    TextView topbar_title;
    TextView topbar_save;
    EditText adress_address, adress_name, adress_mobile, adress_email, adress_remark;
    ImageView adress_sys;
    RadioButton radio_btc, radio_eth, radio_ela;
    RadioGroup radiogroup_linktype;
    /**
     * Entry being edited; each save click replaces it with a fresh AddressBook, so saveAdress and
     * its callback work on the values just validated.
     */
    AddressBook obj;
    /**
     * Set while a save is running so repeated save taps start only one database write;
     * onPostExecute clears it whatever the result.
     */
    boolean ispost = false;
    /**
     * Stays true unless the incoming entry has an address; decides whether the saved entry is
     * appended to the shared list or replaces one in it.
     */
    boolean isAdd = true;
    /**
     * Chain key that drives the radio selection, the address check on save and the result extra.
     */
    String linkType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressbook_edit);

        topbar_back = (LinearLayout) findViewById(R.id.topbar_back);
        topbar_title = (TextView) findViewById(R.id.topbar_title);
        topbar_save = (TextView) findViewById(R.id.topbar_save);
        adress_address = (EditText) findViewById(R.id.adress_address);
        adress_name = (EditText) findViewById(R.id.adress_name);
        adress_mobile = (EditText) findViewById(R.id.adress_mobile);
        adress_email = (EditText) findViewById(R.id.adress_email);
        adress_remark = (EditText) findViewById(R.id.adress_remark);
        adress_sys = (ImageView) findViewById(R.id.adress_sys);
        radiogroup_linktype= (RadioGroup) findViewById(R.id.radiogroup_linktype);
        radio_btc = (RadioButton)findViewById(R.id.radio_btc);
        radio_eth = (RadioButton)findViewById(R.id.radio_eth);
        radio_ela = (RadioButton)findViewById(R.id.radio_ela);

        topbar_title.setText(getString(R.string.addressbook));
        topbar_back.setOnClickListener(this);
        adress_sys.setOnClickListener(this);
        topbar_save.setOnClickListener(this);
        topbar_save.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Order of precedence: the SystemConfig default, then the intent's "linkType" extra, then
        // the edited entry's own link type, each overriding the one before; only the SystemConfig
        // value is lower-cased.
        linkType = SystemConfig.linkType.toLowerCase();
        if (intent.getStringExtra("linkType") != null)
            linkType = intent.getStringExtra("linkType");
        if (bundle != null && bundle.getSerializable("obj") != null) {
            obj = (AddressBook) bundle.getSerializable("obj");
            // An entry without an address counts as a new one, so the form stays empty and isAdd
            // remains true.
            if (obj != null && obj.getAddress() != null) {
                isAdd = false;
                if (obj.getAddress() != null)
                    adress_address.setText(obj.getAddress());
                if (obj.getMobile() != null)
                    adress_mobile.setText(obj.getMobile());
                if (obj.getEmail() != null)
                    adress_email.setText(obj.getEmail());
                if (obj.getName() != null)
                    adress_name.setText(obj.getName());
                if (obj.getRemark() != null)
                    adress_remark.setText(obj.getRemark());
                if (obj.getLinkType() != null)
                    linkType = obj.getLinkType();
            }
        }
        // Any value other than "btc" or "ela" selects the ETH button. The listener is attached
        // only after this initial check, so this selection does not rewrite linkType, which keeps
        // its value until the user picks a button.
        if (linkType.equals("btc"))
            {radiogroup_linktype.check(R.id.radio_btc);}
            else if (linkType.equals("ela"))
            {radiogroup_linktype.check(R.id.radio_ela);}
            else
            {radiogroup_linktype.check(R.id.radio_eth);}
        //切换链的选择
        radiogroup_linktype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's current checked id; an id outside the three buttons leaves
                // linkType unchanged.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_eth:
                        linkType = "eth";
                        break;
                    case R.id.radio_btc:
                        linkType = "btc";
                        break;
                    case R.id.radio_ela:
                        linkType = "ela";
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                finish();
                break;
            case R.id.adress_sys:
                // Starts a ZXing scan in CustomScanActivity that accepts any barcode format in any
                // orientation; the text comes back through onActivityResult under
                // IntentIntegrator.REQUEST_CODE.
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setPrompt("将二维码/条码放入框内，即可自动扫描");
                integrator.setOrientationLocked(false);  //将方向不固定
                integrator.setCaptureActivity(CustomScanActivity.class); // 自动方向的识别类
                integrator.initiateScan();
                break;
            case R.id.topbar_save:
                // Saving stops here when Waiter.CheckEditText rejects the address or the name
                // field.
                if (!Waiter.CheckEditText(adress_address)) {
                    return;
                }
                if (!Waiter.CheckEditText(adress_name)) {
                    return;
                }
                // The incoming object is replaced, so the saved entry holds only the values set
                // below.
                obj = new AddressBook();

                String address = adress_address.getText().toString();
                // The address rule depends on the chain. ETH needs a "0x" prefix. BTC needs a
                // leading "1", "3" or case-insensitive "bc1" and at least 26 characters, so "1abc"
                // fails on length. ELA is left to CheckElaAddress, and any other linkType is not
                // checked. Each failure shows the same error and keeps the form open.
                if (linkType.equals("eth")) {
                    if (!address.startsWith("0x")) {
                        Waiter.alertErrorMessage(linkType.toUpperCase() + getString(R.string.receive_wallet_address) + getString(R.string.input_mnemonic_error), this);
                        return;
                    }
                } else if (linkType.equals("btc")) {
                    if (!(address.startsWith("1") || address.startsWith("3") || address.toLowerCase().startsWith("bc1")) || address.length() < 26) {
                        Waiter.alertErrorMessage(linkType.toUpperCase() + getString(R.string.receive_wallet_address) + getString(R.string.input_mnemonic_error), this);
                        return;
                    }
                } else if (linkType.equals("ela")) {
                    if (!CheckElaAddress.checkAddress(address)) {
                        Waiter.alertErrorMessage(linkType.toUpperCase() + getString(R.string.receive_wallet_address) + getString(R.string.input_mnemonic_error), this);
                        return;
                    }
                }
                obj.setAddress(address);
                obj.setName(adress_name.getText().toString());
                obj.setMobile(adress_mobile.getText().toString());
                obj.setEmail(adress_email.getText().toString());
                obj.setRemark(adress_remark.getText().toString());
                obj.setLinkType(linkType);
                // saveAdress reads obj and linkType from the fields set just above.
                saveAdress();
                break;
        }
    }

    /**
     * 提交修改
     */
    public void saveAdress() {
        if (ispost)
            return;
        ispost = true;
        // Runs on the thread pool executor rather than the default serial one, so the write does
        // not queue behind other AsyncTasks.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // 0 means DBHelper reported success. On -1 the callback only clears ispost, so the
                // screen stays open.
                if (new DBHelper(getApplicationContext()).addressbookToSql(obj))
                    return 0;
                else
                    return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                ispost = false;
                if (result == 0) {
                    // Keeps the in-memory list held by AddressBook in step with the database so
                    // the list screen can show the change.
                    ArrayList<AddressBook> list = AddressBook.getAddressbookList();
                    if (list == null)
                        list = new ArrayList<>();
                    if (isAdd) {
                        list.add(obj);
                    } else {
                        if (list.size() > 0) {
                            // In edit mode the entry is matched by address and only the first
                            // match is replaced; if the address was changed in the form, nothing
                            // matches and the list keeps its old entry.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getAddress().equals(obj.getAddress())) {
                                    list.set(i, obj);
                                    break;
                                }
                            }
                        }
                    }
                    AddressBook.setAddressbookList(list);
                    // Hands the chain back with result code 0 so the caller can show the list for
                    // that chain.
                    Intent intent = new Intent(WalletAddressBookEditActivity.this, WalletAddressBookActivity.class);
                    intent.putExtra("linkType", linkType);
                    setResult(0, intent);
                    finish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    //处理二维码扫描结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Nothing to read without a data intent.
        if (intent == null || intent.equals("")) {
            return;
        }
        if (requestCode == IntentIntegrator.REQUEST_CODE) {//处理扫描结果（在界面上显示）
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null) {
                // A scan with no contents shows the message_notnull toast and leaves the field
                // unchanged.
                if (result.getContents() == null) {
                    Toast.makeText(this, getString(R.string.message_notnull), Toast.LENGTH_LONG).show();
                } else {
                    String contents = result.getContents();
                    // Longer text is cut to its first 42 characters, so a 50-character scan keeps
                    // characters 0 to 41; the text is checked only when saving.
                    if (contents.length() > 42) {
                        contents = contents.substring(0, 42);
                    }
                    adress_address.setText(contents);
                }
            }
        }
    }
}
