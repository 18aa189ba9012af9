/*
 * Mutable three-part grid position, with z as the layer and x and y inside it, plus copy and value
 * comparison.
 */
package se.brirevan.multimazelive.model;

public class Coordinate {
    public int z;
    public int x;
    public int y;

    public Coordinate(int x, int y){
        this.z = 69696969;
        this.x = x;
        this.y = y;
    }

    public Coordinate(int z, int x, int y){
        this.z = z;
        this.x = x;
        this.y = y;
    }

    public String toString(){
    	if(z == Integer.MAX_VALUE){
            return "(x:" + x + ",y:" + y + ")";
    	}else{
            return "(z:" + z + ",x:" + x + ",y:" + y + ")";
    	}
    }

    /**
     * Gives an independent copy, so changing it does not move the original.
     */
    public Coordinate clone(){
        return new Coordinate(this.z, this.x, this.y);
    }

    /**
     * Takes a Coordinate rather than Object, so it is an overload that is used only where the
     * argument's static type is Coordinate.
     */
    public boolean equals(Coordinate otherCoordinates){
        return (this.z == otherCoordinates.z) && (this.x == otherCoordinates.x) && (this.y == otherCoordinates.y);
    }
}
