/*
 * Runs several mappers that each return a Validated, in array order, and stops at the first one
 * that yields a value. Error messages from every mapper tried are gathered into one list.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

final class AccumulatingMapper<A, B> implements Mapper<A, Validated<B>> {
    private Mapper<A, Validated<B>>[] mappers;

    AccumulatingMapper(Mapper<A, Validated<B>>[] mappers) {
        this.mappers = mappers;
    }

    public final Validated<B> apply(A input) {
        List<String> errors = new ArrayList(this.mappers.length);
        Mapper<A, Validated<B>>[] all = this.mappers;
        int count = all.length;
        for (int i = 0; i < count; i++) {
            Mapper<A, Validated<B>> mapper = all[i];
            Validated<B> result = mapper.apply(input);
            errors.addAll(result.getErrors());
            if (result.isPresent()) {
                // The value comes back with the errors of the mappers that failed before it.
                // Mappers after this one are never run.
                return Validated.ofWithErrors(result.value(), errors);
            }
        }
        return Validated.emptyWithErrors(errors);
    }
}
