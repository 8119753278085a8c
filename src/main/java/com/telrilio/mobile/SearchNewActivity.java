/*
 * Searches as soon as the keyboard's search action or Enter is pressed. search builds the local
 * sections synchronously, refreshes the adapter and the empty text, and then, when online, asks
 * the server for bundles. onResult receives the reply and puts a Bundles section first. sections
 * is the same list the SectionAdapter shows, so both methods change it in place and then notify
 * the adapter. After a reply the order is Bundles, Live, Movies, Series, Clips, Plays.
 */
package com.telrilio.mobile;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.classes.AppUtils;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.VideoDatabase;
import com.telrilio.mobile.home.adapters.SectionAdapter;
import com.telrilio.servercalls.BundleSearchTask;
import com.telrilio.servercalls.StatusCallback;

import model.SearchItem;
import model.Section;
import model.ServiceInfo;
import model.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search opened from the main screen's search item. A query lists, one section each, the matching
 * live channels, movies, series, clips and plays from the local catalogue, and the matching
 * bundles from the server (BundleSearchTask). A result opens its page.
 */
public class SearchNewActivity extends AppCompatActivity implements StatusCallback {

    EditText searchInput;
    ImageView executingImage;
    TextView emptyView;
    RecyclerView resultsList;
    SectionAdapter sectionAdapter;
    /**
     * Shared with sectionAdapter. It is cleared and refilled but never replaced, so the adapter
     * keeps seeing it.
     */
    ArrayList<Section> sections = new ArrayList<Section>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchInput = (EditText) findViewById(R.id.search_input);
        executingImage = (ImageView) findViewById(R.id.executing);
        emptyView = (TextView) findViewById(R.id.search_empty);
        resultsList = (RecyclerView) findViewById(R.id.search_results);
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        sectionAdapter = new SectionAdapter(sections, this);
        resultsList.setAdapter(sectionAdapter);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action, or an Enter key-down from a hardware key,
                // where event is not null. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The query is trimmed, so a query of only spaces searches nothing.
                    search(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    void search(String query) {
        // An empty query changes nothing, and the previous results stay on screen.
        if (query.equals("")) {
            return;
        }
        // Results of any previous query are removed before the new ones are added.
        sections.clear();

        ServicesDao servicesDao = new ServicesDao(this);
        servicesDao.open();
        // Live is added at once. The other service sections wait in vodSections so that Movies can
        // come between Live and them.
        sections.add(servicesSection("Live", servicesDao.searchLiveServicesByName(query)));
        ArrayList<Section> vodSections = new ArrayList<Section>();
        vodSections.add(servicesSection("Series", servicesDao.searchVodServices(query, "2")));
        vodSections.add(servicesSection("Clips", servicesDao.searchVodServices(query, "0")));
        vodSections.add(servicesSection("Plays", servicesDao.searchVodServices(query, "3")));
        // The services database is closed before the video database is opened. Each one is open
        // only while it is read.
        servicesDao.close();

        VideoDatabase videoDatabase = new VideoDatabase(this);
        videoDatabase.open();
        sections.add(moviesSection(videoDatabase.searchVideosByTitle(query)));
        videoDatabase.close();
        sections.addAll(vodSections);

        sectionAdapter.notifyDataSetChanged();
        // This counts local results only. A bundle reply may hide the empty text later.
        showEmpty();

        // When offline, no bundle request is made and a dialog is shown, but the local results
        // stay listed.
        if (AppUtils.isNetworkAvailable(this)) {
            executingImage.setVisibility(View.VISIBLE);
            AppUtils.startLoadingAnimation(this, executingImage);
            // This activity is the StatusCallback, so the reply arrives in onResult.
            new BundleSearchTask(this, this).execute(query);
        } else {
            AppUtils.showNoConnectionDialog(this);
        }
    }

    /**
     * A section of services; detailsType "0" marks a parent whose row opens its categories.
     */
    Section servicesSection(String type, ArrayList<ServiceInfo> services) {
        Section section = new Section();
        section.type = type;
        // Each service becomes one result carrying the section's type, so a row can tell which
        // kind of page to open.
        for (int i = 0; i < services.size(); i++) {
            ServiceInfo service = services.get(i);
            SearchItem result = new SearchItem();
            result.type = type;
            result.serviceId = service.id;
            result.detailsType = service.isVideosParent;
            result.name = service.name;
            result.imageUrl = service.logo;
            result.lockStatus = service.status;
            result.badge = service.isHotnew;
            section.results.add(result);
        }
        return section;
    }

    Section moviesSection(ArrayList<VideoInfo> videos) {
        Section section = new Section();
        section.type = "Movies";
        for (int i = 0; i < videos.size(); i++) {
            VideoInfo video = videos.get(i);
            // Only videos with isMovie "1" are listed. Anything else in the title search is
            // skipped.
            if (!video.isMovie.equals("1")) {
                continue;
            }
            SearchItem result = new SearchItem();
            result.type = "Movies";
            result.serviceId = video.serviceId;
            result.videoId = video.videoId;
            result.name = video.videoTitle;
            result.imageUrl = video.logo;
            result.lockStatus = video.status;
            result.badge = video.isHotnew;
            section.results.add(result);
        }
        return section;
    }

    /**
     * Sections can exist with no results, so the results are totalled instead of the sections
     * being counted.
     */
    void showEmpty() {
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            count += sections.get(i).results.size();
        }
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResult(String name, int statusCode, String response) {
        // Replies to other requests are ignored.
        if (!name.equals(BundleSearchTask.SEARCH_BUNDLES)) {
            return;
        }
        // The loading image is hidden whatever the outcome.
        executingImage.setVisibility(View.GONE);
        try {
            if (statusCode == 200) {
                JSONObject reply = new JSONObject(response);
                // When "status" is absent or null, no Bundles section is added.
                if (!reply.isNull("status")) {
                    Section section = new Section();
                    section.type = "Bundles";
                    JSONArray bundles = reply.getJSONArray("bundles");
                    // A bundle that lacks any of these keys throws. The section is inserted only
                    // after the loop, so a failure adds no partial section.
                    for (int i = 0; i < bundles.length(); i++) {
                        JSONObject bundle = bundles.getJSONObject(i);
                        SearchItem result = new SearchItem();
                        result.type = "Bundles";
                        result.bundleId = bundle.getString("bundle_id");
                        result.name = bundle.getString("bundle_name");
                        result.imageUrl = bundle.getString("logo");
                        result.lockStatus = bundle.getString("status");
                        result.badge = bundle.getString("is_hotnew");
                        section.results.add(result);
                    }
                    // Inserting at index 0 shows bundles above the local sections.
                    sections.add(0, section);
                    sectionAdapter.notifyDataSetChanged();
                }
            } else if (statusCode == 401) {
                AppUtils.showUnauthorizedDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
            } else if (statusCode == 400 || statusCode == 500) {
                AppUtils.showMessageDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
            } else if (statusCode != 204) {
                AppUtils.showMessageDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
            }
        } catch (Exception e) {
            // Parse and other errors are only logged, and the empty text is still rechecked below.
            Log.v("SearchAvailableBundles Ex", "" + e.getMessage());
        }
        showEmpty();
    }
}
