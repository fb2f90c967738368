/*
 * Holds one user-submitted recipe and keeps its ingredients both as JSON array text and as a
 * parsed list. UserRecipeFirestoreAdapter's FirestoreRecyclerOptions<UserRecipe> builds instances
 * from documents, which relies on the no-argument constructor and the public fields or setters.
 * The five-argument constructor and setIngredients parse the JSON into mIngredientList, and parse
 * errors are only logged. As a Parcelable, the Parcel constructor must read fields in the same
 * order writeToParcel writes them.
 */
package uk.co.dravenix.slowcookerrecipesmkii.recipes;

import static uk.co.dravenix.base.util.Logger.logDebug;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserRecipe implements Parcelable {

    public static final Creator<UserRecipe> CREATOR = new Creator<UserRecipe>() {
        @Override
        public UserRecipe createFromParcel(Parcel in) {
            return new UserRecipe(in);
        }

        @Override
        public UserRecipe[] newArray(int size) {
            return new UserRecipe[size];
        }
    };

    public String name;
    public String method;
    /**
     * JSON array text such as ["beef","onion"]; mIngredientList holds the same entries after
     * parsing.
     */
    public String ingredients;
    public String creator;
    public String creatorId;
    public String image;
    /**
     * Starts empty; each parse adds entries to it.
     */
    public List<String> mIngredientList = new ArrayList<>();

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public UserRecipe() {
        logDebug("UserRecipe: default constructor called");
    }

    /**
     * creatorId is not set here. With malformed ingredients JSON the list stays empty and only the
     * JSONException is logged.
     */
    public UserRecipe(String image, String ingredients, String method, String name,
        String creator) {
        logDebug("UserRecipe: constructor called");
        this.image = image;
        this.ingredients = ingredients;
        this.method = method;
        this.name = name;
        this.creator = creator;

        try {
            JSONArray array = new JSONArray(ingredients);
            for (int i = 0; i < array.length(); i++) {
                // getString converts non-string elements, so a number such as 3 is stored as "3".
                this.mIngredientList.add(array.getString(i));
            }
        } catch (JSONException ex) {
            logDebug("Error getting ingredients from db: " + ex.getMessage());
        }
    }

    /**
     * Mirrors writeToParcel: six strings, then a presence byte, then the list only when that byte
     * is 0x01.
     */
    protected UserRecipe(Parcel in) {
        this.image = in.readString();
        this.ingredients = in.readString();
        this.method = in.readString();
        this.name = in.readString();
        this.creator = in.readString();
        this.creatorId = in.readString();

        byte ingredientListPresent = in.readByte();
        if (ingredientListPresent == 0x01) {
            this.mIngredientList = new ArrayList<>();
            in.readList(this.mIngredientList, String.class.getClassLoader());
        } else {
            this.mIngredientList = null;
        }
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * The creator's account id. Unlike the display name in creator, it tells accounts apart.
     */
    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getIngredients() {
        return ingredients;
    }

    /**
     * The raw string is stored even when parsing fails; in that case the list keeps whatever
     * entries it already had.
     */
    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;

        try {
            JSONArray array = new JSONArray(ingredients);
            for (int i = 0; i < array.length(); i++) {
                this.mIngredientList.add(array.getString(i));
            }
        } catch (JSONException ex) {
            logDebug("Error getting ingredients from db: " + ex.getMessage());
        }
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * May be null on an object rebuilt from a Parcel in which the list was written as absent.
     */
    public List<String> getIngredientList() {
        return mIngredientList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.ingredients);
        dest.writeString(this.method);
        dest.writeString(this.name);
        dest.writeString(this.creator);
        dest.writeString(this.creatorId);

        // The presence byte lets a null list come back as null instead of as an empty list.
        if (mIngredientList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mIngredientList);
        }
    }
}
