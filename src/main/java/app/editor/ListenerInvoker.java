/*
 * Applies the given mapper to the given word and returns the mapper's result.
 */
package app.editor;

final class ListenerInvoker implements BiMapper<Mapper<ThesaurusWord, Unit>, ThesaurusWord, Unit > {
    public Unit apply(Mapper<ThesaurusWord, Unit> mapper, ThesaurusWord thesaurusWord) {
        return mapper.apply(thesaurusWord);
    }
}
