package com.pellezo.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellezo.card.http.model.ResponseContactBean;
import com.pellezo.card.tool.CommonUtils;
import com.pellezo.card.tool.DeviceUtils;
import com.pellezo.card.tool.StringUtils;
import com.pellezo.card.widget.WebImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Contact list adapter that keeps one row per uid. The activity is held through a WeakReference.
 */
class BaseFindContactActivity$MyAdapter extends BaseAdapter implements View.OnClickListener {
	final HashSet<String> contactIds;
	final List<ResponseContactBean> contacts;
	LayoutInflater inflater;
	private WeakReference<BaseFindContactActivity> activityRef;
	boolean showDistance;
	
	public BaseFindContactActivity$MyAdapter(BaseFindContactActivity context, List<ResponseContactBean> list) {
		activityRef = new WeakReference<BaseFindContactActivity>(context);
		inflater = LayoutInflater.from(context);
		contacts = new ArrayList<ResponseContactBean>();
		contactIds = new HashSet<String>();
		showDistance = true;
	}
	
	/**
	 * Rows whose uid is already present, from this page or earlier ones, are skipped, so
	 * overlapping pages do not duplicate rows.
	 */
	public final void appendContacts(List<ResponseContactBean> data) {
		for (ResponseContactBean contact : data) {
			if (!contactIds.contains(contact.getUid())) {
				contactIds.add(contact.getUid());
				contacts.add(contact);
			}
		}
			notifyDataSetChanged();
	}

	/**
	 * Both the list and the uid set are cleared first, so null data leaves an empty list.
	 */
	public final void setContacts(List<ResponseContactBean> data) {
		this.contacts.clear();
		this.contactIds.clear();
		if (data == null)
			return;
		for (ResponseContactBean contact : data) {
			if (!contactIds.contains(contact.getUid())) {
				contactIds.add(contact.getUid());
				contacts.add(contact);
			}
		}
			notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across reloads or appends.
		return position;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_add_to_contact:
			if(!CommonUtils.isLoggedIn()){
				DeviceUtils.showLoginPrompt(activityRef.get());
			}else{
				// The row's contact arrives as the button's tag. The add request is skipped if the
				// activity has already been collected.
				ResponseContactBean bean = (ResponseContactBean) v.getTag();
				if(activityRef.get() != null)
					activityRef.get().addContact(bean);
			}
			break;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResponseContactBean bean = (ResponseContactBean) getItem(position);
		ContactViewHolder vh;

		if (convertView == null) {
			vh = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.item_lbs_contact, null);
			vh.statusText = (TextView) convertView.findViewById(R.id.status);
			vh.avatar = (WebImageView) convertView.findViewById(R.id.avatar);
			vh.nameText = (TextView) convertView.findViewById(R.id.name);
			// Fake bold is set once when the row is created and carries over when the row is
			// recycled.
			vh.nameText.getPaint().setFakeBoldText(true);
			vh.titleText = (TextView) convertView.findViewById(R.id.title);
			vh.companyText = (TextView) convertView.findViewById(R.id.company);
			vh.distanceText = (TextView) convertView.findViewById(R.id.distance);
			vh.addButton = (Button) convertView.findViewById(R.id.btn_add_to_contact);
			vh.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			vh.addButton.setOnClickListener(this);

			convertView.setTag(vh);
		} else {
			vh = (ContactViewHolder) convertView.getTag();
		}
		
		// The tag is reset on every bind because recycled rows still carry the previous contact.
		// The type decides which of button, progress bar and status text is visible; a type not
		// listed leaves the recycled row's visibility unchanged.
		vh.addButton.setTag(bean);
		switch(bean.getType()){
		case 2: // request sent
			vh.addButton.setVisibility(View.GONE);
			vh.progressBar.setVisibility(View.GONE);
			vh.statusText.setVisibility(View.VISIBLE);
			vh.statusText.setText(R.string.status_request_sended);
			break;
		case 3: // already a contact
			vh.statusText.setVisibility(View.VISIBLE);
			vh.addButton.setVisibility(View.GONE);
			vh.progressBar.setVisibility(View.GONE);
			vh.statusText.setText(R.string.status_contacted);
			break;
		case 6: // add request in progress
			vh.progressBar.setVisibility(View.VISIBLE);
			vh.statusText.setVisibility(View.GONE);
			vh.addButton.setVisibility(View.GONE);
			break;
		case 1: // not a contact
			vh.addButton.setVisibility(View.VISIBLE);
			vh.progressBar.setVisibility(View.GONE);
			vh.statusText.setVisibility(View.GONE);
			break;
		}
		vh.nameText.setText(bean.getName());
		vh.avatar.load(bean.getImg(), ImageOptions.DEFAULT);
		String title = StringUtils.nullToEmpty(bean.getTitle());
		String cmp = StringUtils.nullToEmpty(bean.getCompany());
		vh.titleText.setText(title);
		vh.companyText.setText(cmp);
		if (showDistance) {
			vh.distanceText.setVisibility(View.VISIBLE);
			vh.distanceText.setText(bean.getDistance());
		} else {
			vh.distanceText.setVisibility(View.GONE);
		}

		return convertView;
	}
}
