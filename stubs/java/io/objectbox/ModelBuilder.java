/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox;

/** The store needs no model here: every call is accepted and build gives empty bytes. */
public class ModelBuilder {

    public ModelBuilder lastEntityId(int id, long uid) {
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        return this;
    }

    public EntityBuilder entity(String name) {
        return new EntityBuilder();
    }

    public byte[] build() {
        return new byte[0];
    }

    public class EntityBuilder {
        EntityBuilder() {
        }

        public EntityBuilder id(int id, long uid) {
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            return new PropertyBuilder();
        }

        public ModelBuilder entityDone() {
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        PropertyBuilder() {
        }

        public PropertyBuilder id(int id, long uid) {
            return this;
        }

        public PropertyBuilder indexId(int id, long uid) {
            return this;
        }

        public PropertyBuilder flags(int flags) {
            return this;
        }
    }
}
