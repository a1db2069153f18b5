/*
 * Declares read-only accessors for a catalog entry's identity, display text, integer rating and
 * ranking values, and its free and mature flags. It holds no state, so implementers supply every
 * value.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

public abstract interface IMetaItem
{
  public abstract String getCode();

  public abstract String getCountry();

  public abstract String getCoverUrl();

  public abstract int getPermission();

  public abstract int getRank();

  public abstract int getRate();

  public abstract String getReleaseDate();

  public abstract String getSmallTitle();

  public abstract String getTitle();

  public abstract int getType();

  public abstract boolean isFree();

  public abstract boolean isMutureContent();
}
