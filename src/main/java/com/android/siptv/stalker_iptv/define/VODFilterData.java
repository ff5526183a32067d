/*
 * Holds one selection of first letter, genre, year and sort order for a video-on-demand listing,
 * and tests items against it. Each choice is an entry from a static LIST in its nested class, and
 * a new instance starts on index 0 of each list as it stands at that moment. The first three lists
 * start with a single "*" entry titled "All" and are refilled from server JSON by parseJson or
 * from value sets by setFilterList. Because the lists are static and shared, refilling them
 * changes the choices everywhere, while existing selections keep the objects they already hold.
 */
package com.android.siptv.stalker_iptv.define;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODFilterData implements Serializable {
    /**
     * Its fields are the index 0 entries at the moment VODFilterData is first initialized.
     */
    public static final VODFilterData DEFAULT = new VODFilterData();
    /**
     * Each list must hold at least one entry when an instance is built, since get(0) throws
     * IndexOutOfBoundsException on an empty list, e.g. after parsing an empty "js" array.
     */
    private FirstLetterFilter mFirstLetter = FirstLetterFilter.LIST.get(0);
    private GenreFilter mGenre = GenreFilter.LIST.get(0);
    private YearFilter mYear = YearFilter.LIST.get(0);
    private SortByFilter mSortBy = SortByFilter.LIST.get(0);

    public FirstLetterFilter getFirstLetter() {
        return mFirstLetter;
    }

    public void setFirstLetter(FirstLetterFilter firstLetter) {
        this.mFirstLetter = firstLetter;
    }

    public GenreFilter getGenre() {
        return this.mGenre;
    }

    public void setGenre(GenreFilter genre) {
        this.mGenre = genre;
    }

    public YearFilter getYear() {
        return this.mYear;
    }

    public void setYear(YearFilter year) {
        this.mYear = year;
    }

    public SortByFilter getSortBy() {
        return this.mSortBy;
    }

    public void setSortBy(SortByFilter sortBy) {
        this.mSortBy = sortBy;
    }

    /**
     * Tests the first-letter, genre and year choices in turn and returns false at the first that
     * fails; an id of "*" skips that test. Matching uses the title: the name must start with it,
     * the genre must contain it anywhere, and the year must start with it. For example, genre
     * title "Drama" matches "Comedy, Drama", and year title "2019" matches "2019-05-01". The sort
     * choice plays no part.
     */
    public boolean check(VODInfo info) {
        if (!"*".equals(this.mFirstLetter.getId()) && !info.getName().startsWith(this.mFirstLetter.getTitle())) {
            return false;
        } else if (!"*".equals(this.mGenre.getId()) && !info.getGenre().contains(this.mGenre.getTitle())) {
            return false;
        } else {
            return "*".equals(this.mYear.getId()) || info.getYear().startsWith(this.mYear.getTitle());
        }
    }

    /**
     * Entries are compared with AbstractFilterType.equals, so selections built from separate list
     * refreshes still match when ids and titles agree; other objects fall back to identity.
     */
    public boolean equals(Object o) {
        if (o instanceof VODFilterData) {
            VODFilterData data = (VODFilterData)o;
            return data.getFirstLetter().equals(this.getFirstLetter()) && data.getGenre().equals(this.getGenre()) && data.getYear().equals(this.getYear()) && data.getSortBy().equals(this.getSortBy());
        } else {
            return super.equals(o);
        }
    }

    public static final class FirstLetterFilter extends AbstractFilterType {
        public static final ArrayList<FirstLetterFilter> LIST;
        /**
         * Kept as a field so setFilterList can put this same object back at the head after
         * clearing.
         */
        private static final FirstLetterFilter ALL_ITEM = new FirstLetterFilter("*", "All");

        private FirstLetterFilter(String id, String title) {
            super(id, title);
        }

        /**
         * Expects {"js":[{"id":..,"title":..}]}. The parsed entries replace the list, so "All"
         * survives only if the server sends it. On a JSONException the list stays as it was.
         */
        public static void parseJson(String json) {
            ArrayList<FirstLetterFilter> list = new ArrayList<>();

            try {
                JSONObject root = new JSONObject(json);
                JSONArray jsonArray = root.getJSONArray("js");

                for(int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(new FirstLetterFilter(jsonObject.getString("id"), jsonObject.getString("title")));
                }
                // Cleared and refilled in place because the field is final, so any held reference
                // to LIST sees the new entries.
                LIST.clear();
                LIST.addAll(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        static {
            LIST = new ArrayList<>();
            LIST.add(ALL_ITEM);
        }
    }

    public static final class GenreFilter extends AbstractFilterType {
        public static final ArrayList<GenreFilter> LIST;
        private static final GenreFilter ALL_ITEM = new GenreFilter("*", "All");

        private GenreFilter(String id, String title) {
            super(id, title);
        }

        /**
         * Same contract as FirstLetterFilter.parseJson: LIST changes only if the whole "js" array
         * parses, and the "*" entry stays only if the server sends it.
         */
        public static void parseJson(String json) {
            ArrayList<GenreFilter> list = new ArrayList<>();

            try {
                JSONObject root = new JSONObject(json);
                JSONArray jsonArray = root.getJSONArray("js");

                for(int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(new GenreFilter(jsonObject.getString("id"), jsonObject.getString("title")));
                }
                LIST.clear();
                LIST.addAll(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        static {
            LIST = new ArrayList<>();
            LIST.add(ALL_ITEM);
        }
    }

    public static final class YearFilter extends AbstractFilterType {
        public static final ArrayList<YearFilter> LIST;
        private static final YearFilter ALL_ITEM = new YearFilter("*", "All");

        private YearFilter(String id, String title) {
            super(id, title);
        }

        /**
         * Parses like the other filters, then sorts before replacing LIST, so the server's own
         * order is discarded.
         */
        public static void parseJson(String json) {
            ArrayList<YearFilter> list = new ArrayList<>();

            try {
                JSONObject root = new JSONObject(json);
                JSONArray jsonArray = root.getJSONArray("js");

                for(int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    list.add(new YearFilter(obj.getString("id"), obj.getString("title")));
                }

                // Newest year first
                Collections.sort(list, (o1, o2) -> {
                    // Years are ordered by id string, newest first, e.g. "2021" before "2019". The
                    // "*" entry sorts before all others.
                    boolean all1 = "*".equals(o1.getId());
                    boolean all2 = "*".equals(o2.getId());
                    if (all1 || all2) {
                        return all1 == all2 ? 0 : (all1 ? -1 : 1);
                    }
                    // Comparison is lexical, not numeric: "999" would come before "2021" because
                    // '9' is greater than '2'.
                    return o2.getId().compareTo(o1.getId());
                });
                LIST.clear();
                LIST.addAll(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        static {
            LIST = new ArrayList<>();
            LIST.add(ALL_ITEM);
        }
    }

    /**
     * Fixed set with no "*" entry and no parser; index 0, "added", is what a new VODFilterData
     * starts with.
     */
    public static final class SortByFilter extends AbstractFilterType {
        public static final ArrayList<SortByFilter> LIST;

        private SortByFilter(String id, String title) {
            super(id, title);
        }

        static {
            LIST = new ArrayList<>();
            LIST.add(new SortByFilter("added", "Added Time"));
            LIST.add(new SortByFilter("rating", "Rating"));
            LIST.add(new SortByFilter("name", "Title"));
            LIST.add(new SortByFilter("top", "Top"));
            LIST.add(new SortByFilter("last_ended", "Last Ended"));
        }
    }

    public abstract static class AbstractFilterType implements Serializable {
        private String id;
        private String title;

        public AbstractFilterType(String id, String title) {
            this.id = id;
            // A "*" title is stored as "All", so an entry built from ("*", "*") equals ALL_ITEM;
            // setTitle does not apply this mapping.
            this.title = "*".equals(title) ? "All" : title;
        }

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Compares id and title only, so entries of different subclasses with the same pair are
         * also equal.
         */
        public boolean equals(Object o) {
            if (o instanceof AbstractFilterType) {
                AbstractFilterType type = (AbstractFilterType)o;
                return this.getId().equals(type.getId()) && this.getTitle().equals(type.getTitle());
            } else {
                return super.equals(o);
            }
        }

        /**
         * Rebuilds the first-letter, year and genre lists from value sets, using each value as
         * both id and title. Each list is cleared, given its "*" entry, filled and then sorted
         * ascending with String.compareTo; "*" sorts ahead of ids beginning with a digit or
         * letter. Years therefore end up oldest first, e.g. "2019" before "2021", unlike
         * YearFilter.parseJson. A set containing "*" adds a second entry equal to ALL_ITEM.
         */
        public static void setFilterList(Set<String> firstLetters, Set<String> years, Set<String> genres) {
            FirstLetterFilter.LIST.clear();
            FirstLetterFilter.LIST.add(FirstLetterFilter.ALL_ITEM);
            Iterator<String> iterator = firstLetters.iterator();

            while(iterator.hasNext()) {
                String letter = iterator.next();
                FirstLetterFilter.LIST.add(new FirstLetterFilter(letter, letter));
            }

            FirstLetterFilter.LIST.sort((filter, other) -> {
                return filter.getId().compareTo(other.getId());
            });
            YearFilter.LIST.clear();
            YearFilter.LIST.add(YearFilter.ALL_ITEM);
            iterator = years.iterator();

            while(iterator.hasNext()) {
                String year = iterator.next();
                YearFilter.LIST.add(new YearFilter(year, year));
            }

            YearFilter.LIST.sort((filter, other) -> {
                return filter.getId().compareTo(other.getId());
            });
            GenreFilter.LIST.clear();
            GenreFilter.LIST.add(GenreFilter.ALL_ITEM);
            iterator = genres.iterator();

            while(iterator.hasNext()) {
                String genre = iterator.next();
                GenreFilter.LIST.add(new GenreFilter(genre, genre));
            }

            GenreFilter.LIST.sort((filter, other) -> {
                return filter.getId().compareTo(other.getId());
            });
        }
    }
}
