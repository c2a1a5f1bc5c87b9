/*
 * Joins the Model and core.Component contracts into one type without adding members.
 */
package api;

public interface CombinedIdentifiable extends Model, core.Component {
}
