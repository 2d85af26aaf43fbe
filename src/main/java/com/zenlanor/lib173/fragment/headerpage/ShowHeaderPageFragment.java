/*
 * Header pager for show sections. Headers are parsed by ShowSectionParser with an all-sections
 * entry put first, and each page is a ShowListFragment built for its section. A selected tab is
 * logged through ShowBIHelper, and the all tab is always visible while the edit tab is not.
 */
package com.zenlanor.lib173.fragment.headerpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.widget.scrollableheader.HeaderObject;
import com.zenlanor.meinvshow.bean.ShowSection;
import com.zenlanor.meinvshow.fragment.ShowListFragment;
import com.zenlanor.meinvshow.parser.ShowSectionParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.ShowBIHelper;

import java.util.ArrayList;
import java.util.List;

public class ShowHeaderPageFragment extends AbsHeaderPageFragment {

	@Override
	public void loadHeaders() {
		final RequestManager.DataLoadListener dl=getHeaderLoadListener();
		// Passes through the cache callback first, so the header path runs once before the network
		// request is issued.
		dl.onCacheLoaded("");
		RequestManager.requestData(RequestBuilder.getShowHeader(), dl,503);
	}
	@Override
	public List<? extends HeaderObject> getHeaderList(String json) {
		
		List<ShowSection> showSectionList = new ShowSectionParser(json).list;
	    ShowSection showSection = new ShowSection();
	    // This added section, with id -1 and order -1, sits at index 0, the page that
	    // onHeaderAllClick opens.
	    showSection.setId(-1L);
	    showSection.setStatus("ENABLE");
	    showSection.setTagName("全部主播");
	    showSection.setOrder(-1L);
	    // A null parse result becomes an empty list, so the returned list always holds at least
	    // the added entry.
	    if(showSectionList==null){
	    	showSectionList=new ArrayList<ShowSection>();
	    }
	    showSectionList.add(0, showSection);
	    return showSectionList;
	
	}
	@Override
	public String getHeaderKey() {
		return null;
	}
	@Override
	public boolean getHeaderMore() {
		return false;
	}
	@Override
	public boolean getHeaderAllVisible() {
		return true;
	}

	@Override
	public AbsPageListFragment getListFragment(HeaderObject header) {
		ShowSection section=null;
		if(header instanceof ShowSection){
			section=(ShowSection) header;
		}else{
			section=new ShowSection();
			// A header of another type is rebuilt as a section; its id must parse as a long, or
			// Long.parseLong throws NumberFormatException.
			section.setId(Long.parseLong(header.getHeaderId()));
			section.setTagName(header.getHeaderTitle());
		}
		Bundle args=new Bundle();
		args.putSerializable("fgmt_args", section);
		// Created through Fragment.instantiate with arguments, so the framework can recreate the
		// page with the same section.
		AbsPageListFragment pageFragement=(AbsPageListFragment) Fragment.instantiate(getActivity(), ShowListFragment.class.getName(),args);
		return pageFragement;
	}

	@Override
	public void onPageItemSelected(HeaderObject header) {
		// Records an analytics event named after the selected tab's title on every page selection.
		ShowBIHelper.addEvent("1级Tab"+header.getHeaderTitle());
	}

}
