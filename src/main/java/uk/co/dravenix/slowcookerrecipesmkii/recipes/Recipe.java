/*
 * Holds one built-in recipe as a mutable value that the adapter, the database mapping and Parcel
 * transfers pass around. Setters return this so calls can be chained. setImageName also looks the
 * name up among the app's drawables through the application context and caches the resource id and
 * an android.resource Uri. Because the class is Parcelable, writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, including a presence byte before the
 * ingredient list.
 */
package uk.co.dravenix.slowcookerrecipesmkii.recipes;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import uk.co.dravenix.slowcookerrecipesmkii.SlowCookerRecipes;

public class Recipe implements Parcelable {

    public static final Creator<Recipe> CREATOR = new Creator<Recipe>() {
        @Override
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };
    /**
     * Category codes kept in the category column; RecipeDatabase.getRecipes treats ALL (0) as no
     * filter and FAVOURITES (5) as a scan on the favourite flag rather than a stored value.
     */
    public static int CATEGORY_ALL = 0;
    public static int CATEGORY_SOUP = 1;
    public static int CATEGORY_MEAT = 2;
    public static int CATEGORY_DESSERT = 3;
    public static int CATEGORY_BEVERAGE = 4;
    public static int CATEGORY_FAVOURITES = 5;
    private String name;
    private String imageName;
    /**
     * Zero when imageName matched no drawable; imageUri is then left unchanged.
     */
    private int imageResId;
    private Uri imageUri;
    private List<String> ingredientList;
    private String time;
    private int calories;
    private int servings;
    private String method;
    private boolean favourite;
    private boolean unlocked;
    private int category;
    private int pkey;


    /**
     * Starts with an empty ingredient list, so the getter is non-null until a setter or a Parcel
     * replaces it.
     */
    public Recipe() {
        ingredientList = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public Recipe setImageName(String imageName) {
        this.imageName = imageName;

        // getIdentifier searches drawables in this app's package and returns 0 when no entry has
        // that name.
        this.imageResId = SlowCookerRecipes.getContext().getResources()
            .getIdentifier(this.imageName, "drawable",
                SlowCookerRecipes.getContext().getPackageName());

        // The Uri is built only for a resource that exists, since a zero id cannot be turned back
        // into package, type and entry names.
        if (imageResId != 0) {
            this.imageUri = getImageUri(SlowCookerRecipes.getContext(), imageResId);
        }

        return this;
    }

    private Uri getImageUri(Context context, int resId) {
        return Uri.parse("android.resource://"
            + context.getResources().getResourcePackageName(resId)
            + '/' + context.getResources().getResourceTypeName(resId)
            + '/' + context.getResources().getResourceEntryName(resId));
    }

    public Recipe setName(String name) {
        this.name = name;
        return this;
    }

    public List<String> getIngredientList() {
        return ingredientList;
    }

    public Recipe setIngredientList(List<String> ingredientList) {
        this.ingredientList = ingredientList;
        return this;
    }

    public int getCalories() {
        return calories;
    }

    public Recipe setCalories(int calories) {
        this.calories = calories;
        return this;
    }

    public String getTime() {
        return time;
    }

    public Recipe setTime(String time) {
        this.time = time;
        return this;
    }

    public int getServings() {
        return servings;
    }

    public Recipe setServings(int servings) {
        this.servings = servings;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public Recipe setMethod(String method) {
        this.method = method;
        return this;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public Recipe setFavourite(boolean favourite) {
        this.favourite = favourite;
        return this;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public Recipe setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        return this;
    }

    public int getCategory() {
        return category;
    }

    public Recipe setCategory(int category) {
        this.category = category;
        return this;
    }

    public int getPkey() {
        return pkey;
    }

    public Recipe setPkey(int pkey) {
        this.pkey = pkey;
        return this;
    }

    public String getImageName() {
        return imageName;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A 0x01 byte means a list follows, and any
     * other byte restores the list as null.
     */
    protected Recipe(Parcel in) {
        name = in.readString();
        imageName = in.readString();
        imageResId = in.readInt();
        imageUri = (Uri) in.readValue(Uri.class.getClassLoader());
        if (in.readByte() == 0x01) {
            ingredientList = new ArrayList<String>();
            in.readList(ingredientList, String.class.getClassLoader());
        } else {
            ingredientList = null;
        }
        time = in.readString();
        calories = in.readInt();
        servings = in.readInt();
        method = in.readString();
        // unlocked comes before favourite here and in writeToParcel; changing the order on only
        // one side would swap the two flags.
        unlocked = in.readByte() != 0x00;
        favourite = in.readByte() != 0x00;
        category = in.readInt();
        pkey = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageName);
        dest.writeInt(imageResId);
        // writeValue tags the Uri with its type so readValue can rebuild it, and it also handles a
        // null Uri.
        dest.writeValue(imageUri);
        // The flag byte lets a null list come back as null instead of as an empty list.
        if (ingredientList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(ingredientList);
        }
        dest.writeString(time);
        dest.writeInt(calories);
        dest.writeInt(servings);
        dest.writeString(method);
        dest.writeByte((byte) (unlocked ? 0x01 : 0x00));
        dest.writeByte((byte) (favourite ? 0x01 : 0x00));
        dest.writeInt(category);
        dest.writeInt(pkey);
    }
}
