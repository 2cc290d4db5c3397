package fr.nornetor.core.pois.repositories;

import android.content.Context;

import fr.nornetor.core.common.repositories.JsonFileIdRepository;
import fr.nornetor.core.pois.Poi;
import fr.nornetor.core.pois.PoiCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * PoiCategory items as JSON in the app's files.
 */
public class JsonFilePoiCategoryRepository extends JsonFileIdRepository<PoiCategory> implements PoiCategoryRepository {

    private final PoiRepository poiRepository;

    public JsonFilePoiCategoryRepository(Context context, PoiRepository poiRepository) {
        super(context, "poi_categories", PoiCategory.class);
        this.poiRepository = poiRepository;
    }

    @Override
    protected long idOf(PoiCategory item) {
        return item.id;
    }

    /** The main category a category belongs to (itself for a main one); null when its parents are unknown. */
    private PoiCategory mainCategoryOf(long categoryId) {
        PoiCategory category = get(categoryId);
        // A parent chain never holds more links than there are categories (this stops a loop).
        for (int depth = 0; category != null && category.parentId != 0 && depth < items().size(); depth++) {
            category = get(category.parentId);
        }
        return category != null && category.parentId == 0 ? category : null;
    }

    @Override
    public synchronized List<PoiCategory> getNonEmptyMainCategories() {
        Set<Long> nonEmpty = new HashSet<>();
        for (Poi poi : poiRepository.all()) {
            if (poi.categories != null) {
                for (Long categoryId : poi.categories) {
                    PoiCategory main = categoryId != null ? mainCategoryOf(categoryId) : null;
                    if (main != null) {
                        nonEmpty.add(main.id);
                    }
                }
            }
        }
        List<PoiCategory> mainCategories = new ArrayList<>();
        for (PoiCategory category : items()) {
            if (category.parentId == 0 && nonEmpty.contains(category.id)) {
                mainCategories.add(category);
            }
        }
        return mainCategories;
    }
}
