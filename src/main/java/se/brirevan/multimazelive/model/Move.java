/*
 * One step from a start to an end coordinate in a direction, at a speed that defaults to Normal.
 */
package se.brirevan.multimazelive.model;

public class Move{
    public Coordinate start;
    public Coordinate end;
    public Cell.CardinalDirection direction;
    public Booster.Speed speed;

    public Move(Coordinate start, Coordinate end, Cell.CardinalDirection direction){
        this.start = start;
        this.end = end;
        this.direction = direction;
        this.speed = Booster.Speed.Normal;
    }

    public Move(Coordinate start, Coordinate end, Cell.CardinalDirection direction, Booster.Speed speed){
        this.start = start;
        this.end = end;
        this.direction = direction;
        this.speed = speed;
    }
    
    /**
     * Signed, so a move from x 3 to x 1 gives -2. getLengthY works the same way on y.
     */
    public int getLengthX(){
    	return end.x - start.x;
    }
    
    public int getLengthY(){
    	return end.y - start.y;
    }
}
