/*
 * Describes a tree of spans over positions, each span tagged with a kind and holding an arbitrary
 * object, and finds the innermost span of a requested kind that covers a given position. Children
 * are kept in insertion order and searched recursively; addChild does not set the child's parent,
 * so setParent is called separately.
 */
package mathlib.calculator;

import java.util.ArrayList;

public class Location 
{
    // Classify object type
    public static class LocationType 
    {
        LocationType(String image)
        {
            this.image = image;
        }

        String image = "";

        @Override
        public String toString()
        {
            return image;
        }

        /**
         * The search compares kinds by identity against these shared constants.
         */
        public static final LocationType UNDEFINED = new LocationType("UNDEFINED");
        public static final LocationType NODE = new LocationType("NODE");
        public static final LocationType TERM = new LocationType("TERM");
        public static final LocationType EXPRESSION = new LocationType("EXPRESSION");
        public static final LocationType DOUBLE = new LocationType("DOUBLE");
        public static final LocationType NUMBER = new LocationType("NUMBER");
        public static final LocationType IDENTIFIER = new LocationType("IDENTIFIER");
        public static final LocationType FUNCTION = new LocationType("FUNCTION");
        public static final LocationType OPERATION = new LocationType("OPERATION");
    }

    private Location parent = null;
    private Integer position = null;
    private Integer size = null;
    private Object object = null;
    private LocationType objectType = LocationType.UNDEFINED;

    private ArrayList<Location> children = new ArrayList<>();

    public Location()
    {

    }

    public Location(Integer position, LocationType objectType, Object object)
    {
        this.position = position;
        this.objectType = objectType;
        this.object = object;
    }

    /**
     * Covers position through position+size-1 inclusive, so position 4 with size 3 matches 4, 5
     * and 6. An unset position never matches; size must be set whenever position is, since
     * unboxing a null size throws.
     */
    public boolean checkPosition(Integer pos)
    {
        if (this.position == null) return false;

        if (pos>=this.position && pos<=(this.position+this.size-1))
        {
            return true;
        }

        return false;
    }

    // Get Location element from current location object which matches position and type
    public Location getLocationElementAtPosition(Integer pos, LocationType type)
    {
        Location returnObject = null;

        if (checkPosition(pos))
        {
            // A request for NODE also accepts FUNCTION spans; every other kind must match exactly.
            if (type==LocationType.NODE)
            {
                // Types which are treated in the same way as NODES
                if (objectType==LocationType.NODE || objectType==LocationType.FUNCTION)
                {
                    returnObject = this;
                }
            }
            else if (type==objectType) 
            {
                returnObject = this;
            }
        }

        // Traverse through Location children in original order
        for (Location location : children)
        {
            // Children are searched even when this span does not match, and a later non-null
            // result overwrites an earlier one, so the deepest, last-listed match wins; null means
            // no span of that kind covers pos.
            Location obj = location.getLocationElementAtPosition(pos, type);

            // Use last match which is the smallest element
            if (obj != null) returnObject = obj;
        }

        return returnObject;
    }

    public void addChild(Location child)
    {
        children.add(child);
    }

    public Location getParent()
    {
        return parent;
    }

    public void setParent(Location parent)
    {
        this.parent = parent;
    }

    public Integer getPosition() 
    {
        return position;
    }

    public void setPosition(Integer position) 
    {
        this.position = position;
    }

    public Integer getSize() 
    {
        return size;
    }

    public void setSize(Integer size) 
    {
        this.size = size;
    }

    public Object getObject() 
    {
        return object;
    }

    public void setObject(Object object) 
    {
        this.object = object;
    }

    public LocationType getObjectType() 
    {
        return objectType;
    }

    public void setObjectType(LocationType objectType) 
    {
        this.objectType = objectType;
    }

    public ArrayList<Location> getChildren()
    {
        return children;
    }

    public void setChildren(ArrayList<Location> children)
    {
        this.children = children;
    }

    @Override
    public String toString() 
    {
        // position, object and size must all be non-null, since toString is called on each.
        String result = new StringBuilder()
            .append("Type=").append(objectType.toString())
            .append(" position=").append(position.toString())
            .append(" object=").append(object.toString())
            .append(" size=").append(size.toString())
            .toString();

        return result;
    }
}
