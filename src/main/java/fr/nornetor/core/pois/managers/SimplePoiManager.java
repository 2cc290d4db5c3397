/*
 * Refreshes the POI data from the server in three chained requests: categories, then labels, then
 * points. Each list is saved to its repository before the next request is sent. The done callback
 * hears of success only after all three saves. The data counts as empty while either the
 * categories or the points are missing; labels play no part in that test.
 */
package fr.nornetor.core.pois.managers;

import android.content.Context;

import fr.nornetor.core.common.AppFeature;
import fr.nornetor.core.common.managers.SimpleRefreshableDataManager;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;
import fr.nornetor.core.pois.PoiLabel;
import fr.nornetor.core.pois.repositories.PoiCategoryRepository;
import fr.nornetor.core.pois.repositories.PoiLabelRepository;
import fr.nornetor.core.pois.repositories.PoiRepository;
import fr.nornetor.core.pois.webservices.PoiClient;

import java.util.List;

/**
 * Points of interest, loaded from the server into their repositories: categories, then labels,
 * then the points.
 */
public class SimplePoiManager extends SimpleRefreshableDataManager implements PoiManager {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private PoiClient poiClient;
    private PoiRepository poiRepository;
    private PoiCategoryRepository poiCategoryRepository;
    private PoiLabelRepository poiLabelRepository;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public SimplePoiManager(Context context, PoiClient poiClient, PoiRepository poiRepository,
                            PoiCategoryRepository poiCategoryRepository, PoiLabelRepository poiLabelRepository) {
        super(context, "poi");
        this.poiClient = poiClient;
        this.poiRepository = poiRepository;
        this.poiCategoryRepository = poiCategoryRepository;
        this.poiLabelRepository = poiLabelRepository;
    }

    // --- DATA ------------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public boolean isAvailable() {
        // Gated by the POIS app feature.
        return AppFeature.POIS.isAvailable(context);
    }

    @Override
    protected String getShowPreference() {
        return "show_pois";
    }

    @Override
    protected boolean isEmpty() {
        // Labels are left out, so an empty label list alone never makes the data count as empty.
        return poiCategoryRepository.isEmpty() || poiRepository.isEmpty();
    }

    @Override
    protected void loadFromServer(final NornetorCallback<Void> done) {
        // Each nested step is a LoadStep built on the same done. The next request is issued only
        // inside the previous onSuccess, so a step that does not succeed ends the chain there.
        poiClient.getPoiCategories(new LoadStep<List<PoiCategory>>(done) {
            @Override
            public void onSuccess(List<PoiCategory> poiCategories) {
                // Saved before the next request is sent. If a later step fails, the new categories
                // stay while labels and points keep their former content.
                poiCategoryRepository.save(poiCategories);
                poiClient.getPoiLabels(new LoadStep<List<PoiLabel>>(done) {
                    @Override
                    public void onSuccess(List<PoiLabel> poiLabels) {
                        poiLabelRepository.save(poiLabels);
                        // Points come last, after the categories they list are saved, so code
                        // reading categories once done succeeds finds them in place.
                        poiClient.getPois(new LoadStep<List<Poi>>(done) {
                            @Override
                            public void onSuccess(List<Poi> pois) {
                                poiRepository.save(pois);
                                // Reached only after all three saves, so a success means
                                // categories, labels and points all come from this refresh.
                                done.onSuccess(null);
                            }
                        });
                    }
                });
            }
        });
    }
}
