/*
 * Splits a URI string into optional parts, lets the query be swapped for a new one, and rebuilds a
 * java.net.URI from those parts. fetchContent chains these steps through Validated, so a syntax
 * error from parsing or from rebuilding comes back as a failed result instead of being thrown.
 */
package app.editor;

import java.net.URI;
import java.net.URISyntaxException;

public final class RemoteUri {
  private Maybe<String> scheme;
  private Maybe<NonNegativeInt> port;
  public final Maybe<String> host;
  private Maybe<String> path;
  public final Maybe<String> query;
  private Maybe<String> fragment;

  private RemoteUri(Maybe<String> scheme, Maybe<NonNegativeInt> port, Maybe<String> host,
      Maybe<String> path, Maybe<String> query, Maybe<String> fragment) {
    super();

    this.scheme = scheme;
    this.port = port;
    this.host = host;
    this.path = path;
    this.query = query;
    this.fragment = fragment;
  }

  private static RemoteUri of(Maybe<String> scheme, Maybe<NonNegativeInt> port, Maybe<String> host,
      Maybe<String> path, Maybe<String> query, Maybe<String> fragment) {
    return new RemoteUri(scheme, port, host, path, query, fragment);
  }

  public final Validated<java.net.URI> toUri() {
    try {
      // Uses the multi-part URI constructor with no user info, which quotes illegal characters
      // itself; an absent port becomes -1, meaning no port.
      return Validated.ofValue(new java.net.URI(this.scheme.get(), null, this.host.get(), this.port
          .map(NonNegativeInt.TO_INT).orValue(Integer.valueOf(-1)), this.path.get(),
          this.query.get(), this.fragment.get()));
    } catch (final URISyntaxException e) {
      return Validated.fromThrowable(e);
    }
  }

  /**
   * Returns a new RemoteUri with every other part shared, leaving this one unchanged.
   */
  public final RemoteUri withQuery(String newQuery) {
    return RemoteUri.of(this.scheme, this.port, this.host, this.path, Maybe.some(newQuery),
        this.fragment);
  }

  /**
   * getPort gives -1 when the input has no port; NonNegativeInt.ofNonNegative turns that value
   * into the port Maybe.
   */
  public static Validated<RemoteUri> parse(String input) {
    try {
      final java.net.URI uri = new java.net.URI(input);

      return Validated.ofValue(RemoteUri.of(Maybe.ofNullable(uri.getScheme()),
          NonNegativeInt.ofNonNegative(uri.getPort()), Maybe.ofNullable(uri.getHost()),
          Maybe.ofNullable(uri.getPath()), Maybe.ofNullable(uri.getQuery()), Maybe
              .ofNullable(uri.getFragment())));
    } catch (final URISyntaxException e) {
      return Validated.fromThrowable(e);
    }
  }

  public final static Validated<String> fetchContent(final String input, final String name,
      final String value) {
    return parse(input).flatMap(new Mapper<RemoteUri, Validated<RemoteUri>>() {
      public Validated<RemoteUri> apply(final RemoteUri uri) {
        return uri.query.fold(new Mapper<String, Validated<String>>() {
          public Validated<String> apply(final String query) {
            return QueryStrings.parseWith(query, name, value);
          }
        }, new Thunk<Validated<String>>() {
          public Validated<String> get() {
            return Validated.ofValue(name + '=' + value);
          }
        }).map(new Mapper<String, RemoteUri>() {
          public RemoteUri apply(final String query) {
            return uri.withQuery(query);
          }
        });
      }
    }).flatMap(new Mapper<RemoteUri, Validated<String>>() {
      public Validated<String> apply(final RemoteUri uri) {
        return uri.toUri().map(ToStrings.toStringFunction());
      }
    });
  }
}
