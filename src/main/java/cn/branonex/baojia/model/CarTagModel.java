/*
 * Three public strings, set straight from the parsed data.
 */
package cn.branonex.baojia.model;

/**
 * A feature tag of the ranking.
 */
public class CarTagModel {
    public String id;
    public String title;
    public String description;
}
